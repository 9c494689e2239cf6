/*
 * Represents a coin recharge order parsed from JSON, with each key copied only when it is present.
 * Amounts remain strings in cents, while pay type, coins, statuses and times are parsed to
 * numbers. paySuccess and getRechargeStatus judge the order by recharge_status against the
 * RECHARGESTATUS_ codes, whereas isExpired reads the separate status_at field. Both money getters
 * hand the conversion to yuan to PayOrder.getYuan.
 */
package com.iflytek.domain.bean;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.NumberParser;

import java.io.Serializable;

/***
 * 充值订单
 * 
 *
 */
public class RechargeOrder implements Serializable{
//    id	充值订单id
//    recharge_no	充值订单号
//    user_id	充值人id
//    pay_type	支付方式
//    source_amount 充值金额(原价加赠送）
//    real_amount充值金额(原价)
//    pay_amount	充值金额(实际支付,单位分)
//    coins	充值的币
//    surplus_coins	充值后的剩余币
//    recharge_status	订单状态
//    sn	充值单号
//    source_type	支付方式具体
//    pay_no	支付交易流水号
//    pay_time	交易支付时间
//    create_at	创建时间
//    Expiration_time 失效时间
//    status_at 充值状态,2转过1的不变;5 过期时是执行转status_at更新

    public static final int PAYTYPE_ALIPAY = 1;//支付宝 For Android
    public static final int PAYTYPE_WXPAY = 2;//微信
    public static final int PAYTYPE_TASK = 3;//任务积分
    public static final int PAYTYPE_PRESENT = 4;//赠送
    public static final int PAYTYPE_INVITEFRIENDS = 5;//邀请好友
    public static final int PAYTYPE_FDSRECOMMEND = 6;//配音员推荐
    public static final int PAYTYPE_INTERNAL_PAY = 7;//内部支付帐号
    public static final int PAYTYPE_QUSTIONNAIRE = 8;//问卷调查
    public static final int PAYTYPE_VIP = 9;//vip充值
    public static final int PAYTYPE_HUAWEI = 101;// 华为

    /**
     * These codes are the values held in recharge_status; paySuccess and getRechargeStatus single
     * out only 1.
     */
    public static final int RECHARGESTATUS_ORDER = 0;//0 新建的订单 // 未支付
    public static final int RECHARGESTATUS_SUCCESS = 1;//1 支付成功
    public static final int RECHARGESTATUS_CANCEL = 2;//2 支付失败
    public static final int RECHARGESTATUS_LOCK = 3;//3 支付超时关闭

    public String id;
    public String recharge_no;//充值订单号
    public String user_id;//充值人id
    public int pay_type;//支付方式
    /**
     * The amount fields stay as the received strings, in cents; only pay_amount has a yuan getter.
     */
    public String source_amount;//充值金额(原价加赠送），以分为单位
    public String real_amount;//充值金额(原价)，以分为单位
    public String pay_amount;//充值金额(实际支付,单位分)
    public int coins;//充值的币
    public String surplus_coins;//充值后的剩余币
    public int recharge_status;//充值订单状态 0新建 1支付成功 2失败 3支付超时关闭
    public String sn;//充值单号
    public String source_type;//支付方式具体 ： aliPayWap阿里wap， alipayApp阿里app， wxPayJSON微信公众号JSON， wxPayStr微信App， coin花币直接支付
    public String pay_no;//支付流水
    public long pay_time;//支付时间
    public long create_at;//创建时间
    public long expiration_time;//失效时间
    /**
     * Kept apart from recharge_status; isExpired is the only reader in this class.
     */
    public int status_at;//充值状态,2转过1的不变;5 过期时是执行转status_at更新

    /**
     * Absent keys leave 0 or null. Numbers that arrive as strings are parsed by NumberParser,
     * while status_at is read with getInteger.
     */
    public RechargeOrder(JSONObject obj) {
        if(obj.containsKey("id")) {
            id = obj.getString("id");
        }
        if(obj.containsKey("recharge_no")) {
            recharge_no = obj.getString("recharge_no");
        }
        if(obj.containsKey("user_id")) {
            user_id = obj.getString("user_id");
        }
        if(obj.containsKey("pay_type")) {
            pay_type = NumberParser.parseInt(obj.getString("pay_type"));
        }
        if(obj.containsKey("source_amount")) {
            source_amount = obj.getString("source_amount");
        }
        if(obj.containsKey("real_amount")) {
            real_amount = obj.getString("real_amount");
        }
        if(obj.containsKey("pay_amount")) {
            pay_amount = obj.getString("pay_amount");
        }
        if(obj.containsKey("coins")) {
            coins = NumberParser.parseInt(obj.getString("coins"));
        }
        if(obj.containsKey("surplus_coins")) {
            surplus_coins = obj.getString("surplus_coins");
        }
        if(obj.containsKey("recharge_status")) {
            recharge_status = NumberParser.parseInt(obj.getString("recharge_status"));
        }
        if(obj.containsKey("sn")) {
            sn = obj.getString("sn");
        }
        if(obj.containsKey("source_type")) {
            source_type = obj.getString("source_type");
        }
        if(obj.containsKey("pay_no")) {
            pay_no = obj.getString("pay_no");
        }
        if(obj.containsKey("pay_time")) {
            pay_time = NumberParser.parseLong(obj.getString("pay_time"));
        }
        if(obj.containsKey("create_at")) {
            create_at = NumberParser.parseLong(obj.getString("create_at"));
        }
        if(obj.containsKey("expiration_time")) {
            expiration_time = NumberParser.parseLong(obj.getString("expiration_time"));
        }
        if(obj.containsKey("expiration_time")) {
            expiration_time = NumberParser.parseLong(obj.getString("expiration_time"));
        }
        if(obj.containsKey("status_at")) {
            status_at = obj.getInteger("status_at");
        }
    }

    public boolean paySuccess(){
        return RECHARGESTATUS_SUCCESS == recharge_status;
    }

    public String getPayAmount() {
        // For example, "3000" gives "30"; a missing pay_amount gives null.
        return PayOrder.getYuan(pay_amount);
    }

    public String getCoins() {
        // coins is also divided by 100, so 500 gives "5" and 250 gives "2.5".
        return PayOrder.getYuan(coins);
    }

    public String getRechargeStatus() {
        final String sReChargeStatus;
        // Only RECHARGESTATUS_SUCCESS gives the success text; new, failed, locked and any unknown
        // status all give the failure text.
        switch (recharge_status) {
            case RECHARGESTATUS_SUCCESS:
                sReChargeStatus = "充值成功";
                break;
            default:
                sReChargeStatus = "充值失败";
                break;
        }
        return sReChargeStatus;
    }

    public boolean isExpired() { // 状态过期
        // Logs status_at at debug level on every call through Android's Log class.
        Log.d(getClass().getSimpleName(), "isExpired: " + status_at);
        // Expiry reads status_at, not recharge_status. Only the value 3 counts, so a status_at of
        // 5 returns false.
        return status_at == 3;
    }
}
