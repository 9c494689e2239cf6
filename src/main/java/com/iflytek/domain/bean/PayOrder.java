/*
 * Represents a payment order for a work parsed from JSON, storing amounts as int cents and
 * exposing them as yuan strings. The static getYuan pair does the conversion: the String overload
 * parses its input and hands off to the int overload, which divides by 100.0 and drops a trailing
 * ".0". PayDiscount and RechargeOrder call the same methods. order_status and pay_type hold the
 * ORDERSTATUS_ and PAYTYPE_ codes, and paySuccess checks only the success code.
 */
package com.iflytek.domain.bean;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.NumberParser;

import java.io.Serializable;

/***
 * 支付订单...
 * 
 *
 */
public class PayOrder implements Serializable {

    public static final int ORDERSTATUS_ORDER = 0;
    public static final int ORDERSTATUS_SUCCESS = 1;
    public static final int ORDERSTATUS_CANCEL = 2;
    public static final int ORDERSTATUS_LOCK = 3;//锁定状态，即将被取消

    public static final int PAYTYPE_ALIPAY = 1;//支付宝
    public static final int PAYTYPE_WXPAY = 2;//微信
    public static final int PAYTYPE_SHENGBI = 3;//声币
    public static final int PAYTYPE_FREE = 4;//免费
    public static final int PAYTYPE_HUAWEI = 101;// 华为

    public String id;
    public String sn;//任务订单号
    public String order_name;
    public String user_id;
    public String works_id;
    public int real_amount;//原价
    public int source_amount;//原价
    public int pay_amount;//实际支付
    public int total_words;//配音总字数
    public String order_no;//订单编号
    public int order_status;//00 新建的订单 01 支付成功 02 支付失败 03 支付意向
    public int pay_type;//01 支付宝 02 微信 03 声币 04免费
    public int works_type;//1系统作品 2 用户作品 3 视频模板 4 种草机
    public String gen_type;//生成类型：员工，系统内容，用户作品
    public String pay_no;//支付流水
    public String source_type;//source_type： aliPayWap ： 支付宝wap支付， alipayApp  : 支付宝app支付, wxPayJSON：微信公众号支付JSON形式, wxPayStr:微信app支付， coin：花币直接支付
    public String create_at;
    public long pay_time;//订单支付时间  long
    
    public int is_ring;//是否要来电彩铃
    public int scene_real_amount;//种草机原价
    public int scene_source_amount;//种草机实际支付
    public int scene_no;//种草机编号

    /**
     * Absent keys leave 0 or null. Numeric fields arrive as strings and go through NumberParser,
     * except works_type.
     */
    public PayOrder(JSONObject obj) {
    	if(obj.containsKey("id"))
        id = obj.getString("id");
    	if(obj.containsKey("sn"))
        sn = obj.getString("sn");
    	if(obj.containsKey("order_name"))
        order_name = obj.getString("order_name");
    	if(obj.containsKey("user_id"))
        user_id = obj.getString("user_id");
    	if(obj.containsKey("works_id"))
        works_id = obj.getString("works_id");
    	if(obj.containsKey("real_amount"))
        real_amount = NumberParser.parseInt(obj.getString("real_amount"));
    	if(obj.containsKey("source_amount"))
    		source_amount = NumberParser.parseInt(obj.getString("source_amount"));
    	if(obj.containsKey("pay_amount"))
        pay_amount = NumberParser.parseInt(obj.getString("pay_amount"));
    	if(obj.containsKey("total_words"))
        total_words = NumberParser.parseInt(obj.getString("total_words"));
    	if(obj.containsKey("order_no"))
        order_no = obj.getString("order_no");
    	if(obj.containsKey("order_status"))
        order_status = NumberParser.parseInt(obj.getString("order_status"));
    	if(obj.containsKey("pay_type"))
        pay_type = NumberParser.parseInt(obj.getString("pay_type"));
    	// Read with getInteger instead. The four codes in the field comment line up with the
    	// BaseWorks TYPE_ constants.
    	if(obj.containsKey("works_type"))
    		works_type = obj.getInteger("works_type");
    	if(obj.containsKey("gen_type"))
    		gen_type = obj.getString("gen_type");
    	if(obj.containsKey("pay_no"))
    		pay_no = obj.getString("pay_no");
    	if(obj.containsKey("source_type"))
    		source_type = obj.getString("source_type");
    	if(obj.containsKey("create_at"))
    		create_at = obj.getString("create_at");
    	if(obj.containsKey("pay_time"))
    		pay_time = NumberParser.parseLong(obj.getString("pay_time"));
    	if(obj.containsKey("is_ring"))
            is_ring = NumberParser.parseInt(obj.getString("is_ring"));
        if(obj.containsKey("scene_real_amount"))
            scene_real_amount = NumberParser.parseInt(obj.getString("scene_real_amount"));
        if(obj.containsKey("scene_source_amount"))
            scene_source_amount = NumberParser.parseInt(obj.getString("scene_source_amount"));
        if(obj.containsKey("scene_no"))
            scene_no = NumberParser.parseInt(obj.getString("scene_no"));
    }

	@Override
	public String toString() {
		return "PayOrder{" +
				"id='" + id + '\'' +
				", sn='" + sn + '\'' +
				", order_name='" + order_name + '\'' +
				", user_id='" + user_id + '\'' +
				", works_id='" + works_id + '\'' +
				", real_amount=" + real_amount +
				", source_amount=" + source_amount +
				", pay_amount=" + pay_amount +
				", total_words=" + total_words +
				", order_no='" + order_no + '\'' +
				", order_status=" + order_status +
				", pay_type=" + pay_type +
				", works_type=" + works_type +
				", gen_type='" + gen_type + '\'' +
				", pay_no='" + pay_no + '\'' +
				", source_type='" + source_type + '\'' +
				", create_at='" + create_at + '\'' +
				", pay_time=" + pay_time +
				", is_ring=" + is_ring +
				", scene_real_amount=" + scene_real_amount +
				", scene_source_amount=" + scene_source_amount +
				", scene_no=" + scene_no +
				'}';
	}

	public String getPay_amount() {
	    // Amounts are stored in cents, so pay_amount 1500 gives "15" and 1999 gives "19.99".
	    return getYuan(pay_amount);
	}
	public String getReal_amount() {
	    return getYuan(real_amount);
	}
	public String getSource_amount() {
	    return getYuan(source_amount);
	}
	/**
	 * Returns the raw is_ring code, not a boolean.
	 */
	public int getIsRing(){
	    return is_ring;
    }
    public String getScene_real_amount() {
	    return getYuan(scene_real_amount);
    }
    public String getScene_source_amount() {
	    return getYuan(scene_source_amount);
    }
	
	public boolean paySuccess(){
        // Only status 1 counts; new (0), cancelled (2) and locked (3) orders all give false.
        return ORDERSTATUS_SUCCESS == order_status;
    }
	
	 public static String getYuan(String str) {
	     // A null string yields null rather than "0"; any other text is parsed and then formatted
	     // by the int overload.
	     return str != null ? getYuan(NumberParser.parseInt(str)) : null;
	 }
	 
	 public static String getYuan(int val) {
	     // Dividing by 100.0 gives a double, so String.valueOf always prints a decimal point: 1500
	     // becomes "15.0", 1250 becomes "12.5" and 5 becomes "0.05". From 1,000,000,000 cents
	     // upward Java prints scientific notation such as "1.0E7", which the suffix check leaves
	     // unchanged.
	     String reVal = String.valueOf(val/100.0);
	     //如果最后两个字符为".0"，去掉.0
	     if(reVal.endsWith(".0")) {
	    	 // Removes the two characters ".0", turning "15.0" into "15" and "-1.0" into "-1";
	    	 // "12.5" keeps its decimal.
	    	 reVal = reVal.substring(0,reVal.length() - 2);
	     }
	     return reVal;
	 }
}
