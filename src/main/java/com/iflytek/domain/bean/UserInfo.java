/*
 * Holds a user's profile and account data parsed from a JSONObject. The JSON constructor copies
 * each string field only when its key exists. It converts u_type and is_new from their string form
 * through NumberParser, and sets isNew to true only when is_new parses to 1. coins starts at -1 in
 * both constructors, and neither coins nor isVip is read from JSON, so both keep their defaults
 * until assigned directly.
 */
package com.iflytek.domain.bean;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.NumberParser;

import java.io.Serializable;

public class UserInfo implements Serializable {
	public  String id;
	public  String poster;
	public  String nickname;
	public  String email;
	public  String phone;
	public  String pass_word;	
	public  String signature;
	public  String birthday;
	public  String address;
	public  String city;
	public  String credit;
	public  String last_login_time;
	public  String token;
	
	public  String recommend_code;
	public  String recommend_qrcode_url;
	public  String recommender_id;
	public  String recommender_phone;
	
	public  int u_type;
	public  int coins;
	public  boolean isNew;
	public  boolean isVip;
	
	public static final int USER_TYPE_NORMAL = 1;
	
	public UserInfo(){
		// coins starts at -1 rather than 0, and no JSON key sets it, so every freshly built
		// UserInfo carries -1.
		coins = -1;
	}
	public UserInfo(JSONObject userinfo) {
				coins = -1;
				if( userinfo.containsKey("id") ){
					
					this.id = userinfo.getString("id");
				}
				if( userinfo.containsKey("poster") ){
					
					this.poster = userinfo.getString("poster");
				}
				if( userinfo.containsKey("nickname") ){
					
					this.nickname = userinfo.getString("nickname");
				}
				if( userinfo.containsKey("email") ){
					
					this.email = userinfo.getString("email");
				}			
				if( userinfo.containsKey("phone") ){
					
					this.phone = userinfo.getString("phone");
				}			
				if( userinfo.containsKey("pass_word") ){
					
					this.pass_word = userinfo.getString("pass_word");
				}
				if( userinfo.containsKey("signature") ){
					
					this.signature = userinfo.getString("signature");
				}
				if( userinfo.containsKey("birthday") ){
					
					this.birthday = userinfo.getString("birthday");
				}
				if( userinfo.containsKey("address") ){
					
					this.address = userinfo.getString("address");
				}
				if( userinfo.containsKey("city") ){
					
					this.city = userinfo.getString("city");
				}
				if( userinfo.containsKey("credit") ){
					
					this.credit = userinfo.getString("credit");
				}
				if( userinfo.containsKey("last_login_time") ){
					
					this.last_login_time = userinfo.getString("last_login_time");
				}
				if( userinfo.containsKey("token") ){
					
					this.token = userinfo.getString("token");
				}
				if( userinfo.containsKey("recommend_code") ){
					
					this.recommend_code = userinfo.getString("recommend_code");
				}
				if( userinfo.containsKey("recommend_qrcode_url") ){
					
					this.recommend_qrcode_url = userinfo.getString("recommend_qrcode_url");
				}
				if( userinfo.containsKey("recommender_id") ){
					
					this.recommender_id = userinfo.getString("recommender_id");
				}
				if( userinfo.containsKey("recommender_phone") ){
					
					this.recommender_phone = userinfo.getString("recommender_phone");
				}
				if( userinfo.containsKey("u_type") ){
					// u_type is read as a string and parsed, and stays 0 when the key is absent.
					this.u_type = NumberParser.parseInt(userinfo.getString("u_type"));		
				}
				if( userinfo.containsKey("is_new") ){
					int isnewInt = NumberParser.parseInt(userinfo.getString("is_new"));
					// Only a parsed value of exactly 1 gives true; 0, any other number or a
					// missing key leaves isNew false.
					this.isNew = (isnewInt == 1)? true: false;	
				}
				
		}
	
		
}
