/*
 * Describes one item to share: a target channel code from the MODEL_ constants (1–5), a content
 * kind from the TYPE_ constants (1–7), and the title, text, link and extra field. It can be built
 * empty and filled through the public fields, or built from a fastjson object in which each
 * present key overwrites its default.
 */
package com.iflytek.domain.bean;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.NumberParser;

import java.io.Serializable;

/**
 * share item from sharing model and share type.
 */
public class SharingContent implements Serializable {
    public static final int MODEL_WXFDS = 1;      //微信好友
    public static final int MODEL_WXCIRCLE = 2;  //朋友圈
    public static final int MODEL_QQ = 3;		//QQ
    public static final int MODEL_QZONE = 4; 	//QQ空间
    public static final int MODEL_WB = 5; 		//微博

	public static final int TYPE_SAMPLE = 1;		//合成样例
	public static final int TYPE_WORKS = 2;			//上传作品
	public static final int TYPE_REALANCHOR = 3;  //真人主播
	public static final int TYPE_VIRTUALANCHOR = 4;	//虚拟主播
	public static final int TYPE_RECOMMENDSFRIENDS = 5;			//推荐好友
	public static final int TYPE_VIDEOTEMP = 6;			//视频模版
    public static final int TYPE_VIDEOWORKS = 7;        //视频作品

    /**
     * Nothing here checks that the stored value is one of the MODEL_ codes. The default 0 matches
     * none of them.
     */
    public int sharing_model;   //分享模式
    public int content_type;	//内容类型
    public String title;
    public String text;
    public String link_url;
    public String ext_field;

    /**
     * Leaves sharing_model and content_type at 0 and every string null until the caller assigns
     * them.
     */
    public SharingContent(){

    }

    /**
     * The two codes are read as strings and parsed with NumberParser, so numeric strings in the
     * JSON are accepted. Keys that are absent leave their fields untouched.
     */
    public SharingContent(JSONObject jsonObject){

        if(jsonObject.containsKey("sharing_model")) {
            this.sharing_model =    NumberParser.parseInt(jsonObject.getString("sharing_model"));
        }
        if(jsonObject.containsKey("content_type")) {
            this.content_type =    NumberParser.parseInt(jsonObject.getString("content_type"));
        }
        if(jsonObject.containsKey("title")) {
            this.title = jsonObject.getString("title");
        }
        if(jsonObject.containsKey("text")) {
            this.text = jsonObject.getString("text");
        }
        if(jsonObject.containsKey("link_url")) {
            this.link_url = jsonObject.getString("link_url");
        }
        if(jsonObject.containsKey("ext_field")) {
            this.ext_field = jsonObject.getString("ext_field");
        }
    }

}
