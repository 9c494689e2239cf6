/*
 * Represents a discount coupon parsed from JSON, copying each key only when it is present. Amounts
 * and dates are kept as the received strings, with money in cents; only discount_source is parsed
 * to an int, to be matched against the SOURCE_ codes. getPay_amount converts pay_amount to yuan
 * through PayOrder.getYuan.
 */
package com.iflytek.domain.bean;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.NumberParser;

import java.io.Serializable;

/***
 * 优惠券
 * 
 *
 */
public class PayDiscount implements Serializable{
    public static final int SOURCE_ALIPAY = 1;//支付宝
    public static final int SOURCE_WEIXIN = 2;//微信
    public static final int SOURCE_SHENGBI = 3;//声币
    public static final int SOURCE_APPLE = 7;//苹果
    public static final int SOURCE_HUAWEI = 101;// 华为

//    "end_at":"2015-10-13 11:17:17",//优惠券结束时间,可能为null
//    "discount_type":"sub_amount",//优惠券类型,sub_amount
//    "discount":"800",//优惠券面值,以分为单位
//    "discount_source":2,//优惠券适用来源 1支付宝  2微信  3声币
//    "start_at":"2015-10-13 11:17:12",//优惠券开始时间
//    "amount":"1500",//实际支付金额,以分为单位
//    "desc_info":"数字"//优惠券描述
    
    public String end_at;
    public String discount_type;
    public String discount;
    /**
     * Stays 0 when the key is absent, which matches none of the SOURCE_ constants.
     */
    public int discount_source;
    public String start_at;
    public String amount;
    public String desc_info;
    /**
     * Kept as text in cents; read it through getPay_amount to get yuan.
     */
    public String pay_amount;
    
    public PayDiscount(JSONObject obj) {
    	if(obj.containsKey("discount"))
    		discount = obj.getString("discount");
    	if(obj.containsKey("start_at"))
    		start_at = obj.getString("start_at");
    	if(obj.containsKey("end_at"))
    		end_at = obj.getString("end_at");
    	if(obj.containsKey("amount"))
    		amount = obj.getString("amount");
    	if(obj.containsKey("desc_info"))
    		desc_info = obj.getString("desc_info");
    	if(obj.containsKey("discount_source"))
    		discount_source = NumberParser.parseInt(obj.getString("discount_source"));
    	if(obj.containsKey("discount_type"))
    		discount_type = obj.getString("discount_type");
    	if(obj.containsKey("pay_amount"))
    		pay_amount = obj.getString("pay_amount");
    }
    
    public String getPay_amount() {
    	// For example, "1500" gives "15" and "1250" gives "12.5"; a missing pay_amount stays null.
    	return PayOrder.getYuan(pay_amount);
    }
}
