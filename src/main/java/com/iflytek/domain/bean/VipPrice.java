/*
 * Describes one VIP purchase option: a duration in months, bonus months, and an original and
 * actual price in fen. It is a plain holder with getters and setters for all fields except id. It
 * has no parsing logic of its own.
 */
package com.iflytek.domain.bean;

import java.io.Serializable;

/**
 * VIP价格实体
 */
public class VipPrice implements Serializable {
    public int vip_time; //可用时长 单位： 月
    public String vip_desc; //描述信息
    public int send_time; //赠送时长 单位： 月
    public String send_desc; // 描述信息
    /**
     * Stored in fen, so 1800 means 18.00 yuan; format by dividing by 100.
     */
    public int source_amount; //原价 单位： 分
    /**
     * Also in fen; comparing it with source_amount gives the discount.
     */
    public int real_amount; //实际价格 单位： 分
    public int sort; //年付月单位
    public long create_at; //创建时间
    public long update_at; //更新时间
    public int status_at; //状态 0 默认

    /**
     * Has no getter or setter, unlike the other fields, and is left out of toString.
     */
    public String id;

    public int getVip_time() {
        return vip_time;
    }

    public void setVip_time(int vip_time) {
        this.vip_time = vip_time;
    }

    public String getVip_desc() {
        return vip_desc;
    }

    public void setVip_desc(String vip_desc) {
        this.vip_desc = vip_desc;
    }

    public int getSend_time() {
        return send_time;
    }

    public void setSend_time(int send_time) {
        this.send_time = send_time;
    }

    public String getSend_desc() {
        return send_desc;
    }

    public void setSend_desc(String send_desc) {
        this.send_desc = send_desc;
    }

    public int getSource_amount() {
        return source_amount;
    }

    public void setSource_amount(int source_amount) {
        this.source_amount = source_amount;
    }

    public int getReal_amount() {
        return real_amount;
    }

    public void setReal_amount(int real_amount) {
        this.real_amount = real_amount;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public long getCreate_at() {
        return create_at;
    }

    public void setCreate_at(long create_at) {
        this.create_at = create_at;
    }

    public long getUpdate_at() {
        return update_at;
    }

    public void setUpdate_at(long update_at) {
        this.update_at = update_at;
    }

    public int getStatus_at() {
        return status_at;
    }

    public void setStatus_at(int status_at) {
        this.status_at = status_at;
    }

    @Override
    public String toString() {
        // Prints status_at under the label status and omits id.
        return "VipPrice{" +
                "vip_time=" + vip_time +
                ", vip_desc='" + vip_desc + '\'' +
                ", send_time=" + send_time +
                ", send_desc='" + send_desc + '\'' +
                ", source_amount=" + source_amount +
                ", real_amount=" + real_amount +
                ", sort=" + sort +
                ", create_at=" + create_at +
                ", update_at=" + update_at +
                ", status=" + status_at +
                '}';
    }
}
