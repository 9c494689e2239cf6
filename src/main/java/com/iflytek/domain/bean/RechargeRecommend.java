/*
 * Holds one referral record built from a fastjson object, with the referrer and the referred user
 * each having an id, a phone and an award amount, plus the referral time. Fields are public and
 * set only by the constructor. Any key missing from the JSON leaves its field at the Java default:
 * null for strings and 0 for numbers.
 */
package com.iflytek.domain.bean;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.NumberParser;

import java.io.Serializable;

public class RechargeRecommend implements Serializable {


    public String recommending_user_id;
    public String recommending_user_phone;
    public int recommending_user_award_amount;
    public String recommended_user_id;
    public String recommended_user_phone;
    public String recommended_user_award_amount;
    public long recommended_time;



     /**
      * Each key is tested with containsKey before it is read. A JSON object that lacks a key never
      * overwrites the field's default. A null jsonObject throws NullPointerException on the first
      * check.
      */
     public RechargeRecommend(JSONObject jsonObject){
        if(jsonObject.containsKey("recommending_user_id")){
            this.recommending_user_id = jsonObject.getString("recommending_user_id");
        }
        if(jsonObject.containsKey("recommending_user_phone")){
            this.recommending_user_phone = jsonObject.getString("recommending_user_phone");
        }
        if(jsonObject.containsKey("recommending_user_award_amount")){
            // Only the referrer's award is parsed to an int through NumberParser. The referred
            // user's award at the matching step below is kept as the raw string, so the two
            // amounts have different types.
            this.recommending_user_award_amount = NumberParser.parseInt(jsonObject.getString("recommending_user_award_amount"));
        }
         if(jsonObject.containsKey("recommended_user_id")){
            this.recommended_user_id = jsonObject.getString("recommended_user_id");
        }
        if(jsonObject.containsKey("recommended_user_phone")){
            this.recommended_user_phone = jsonObject.getString("recommended_user_phone");
        }
         if(jsonObject.containsKey("recommended_user_award_amount")){
            this.recommended_user_award_amount = jsonObject.getString("recommended_user_award_amount");
        }
         if(jsonObject.containsKey("recommended_time")){
            // The time arrives as a string and is parsed to a long. An absent key leaves 0.
            this.recommended_time = NumberParser.parseLong(jsonObject.getString("recommended_time"));
        }
    }





}
