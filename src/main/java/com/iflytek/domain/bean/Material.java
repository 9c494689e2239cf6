/*
 * Describes one material slot of a video template, parsed from JSON in one of two layouts chosen
 * by isMobile. The mobile layout gives type as a numeric string and copies source and edit_ref as
 * they are. The other layout names the type as a word that getType turns into a TYPE_ code, fills
 * both id and source from "id", prefixes edit_ref with baseUrl and reads position. Fields that a
 * layout does not read stay null or 0.
 */
package com.iflytek.domain.bean;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.NumberParser;

import java.io.Serializable;

/***
 * 视频模板素材描述
 * 
 *
 */
public class Material implements Serializable{
    //素材类型：1文字，2图片，3音频
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_IMAGE = 2;
    public static final int TYPE_TTS = 3;
    
    
    //素材类型：text文字，image图片，tts_text音频转换
    public static int getType(String sType) {
        // Any other value gives 0.
        int type = 0;
        // Calling equals on the literal lets a null sType through without a NullPointerException.
        if("tts_text".equals(sType)){
            type = Material.TYPE_TTS;
        } else if("image".equals(sType)){
            type = Material.TYPE_IMAGE;
        } else if("text".equals(sType)){
            type = Material.TYPE_TEXT;
        }
        return type;
    }
    public String id;
    public int type;
    public String source;//素材参考地址
    public String edit_ref;//素材参考定义名称
    public int position;
    
    
    public Material(JSONObject obj, boolean isMobile,String baseUrl) {
        if(isMobile){
            if(obj.containsKey("type"))
                type = NumberParser.parseInt(obj.getString("type"));
            if(obj.containsKey("source")) {
                source = obj.getString("source");
            }
            if(obj.containsKey("edit_ref")) {
                edit_ref = obj.getString("edit_ref");
            }
        } else {
            if(obj.containsKey("id"))
                id = obj.getString("id");
            if(obj.containsKey("type"))
                type = getType(obj.getString("type"));
            if(obj.containsKey("id"))
                source = obj.getString("id");
            if(obj.containsKey("edit_ref")) {
                edit_ref = obj.getString("edit_ref");
                // Plain concatenation: a base of "res/" and an edit_ref of "a.png" give
                // "res/a.png"; a null baseUrl would prefix the text "null".
                edit_ref = baseUrl+edit_ref;
            }
            if(obj.containsKey("position")) {
                position = obj.getIntValue("position");
            }
        }
    }    
}
