/*
 * Holds one segment of a work's text, together with its speaker, audio URL and duration in
 * milliseconds, read from a fastjson object. The constructor copies only the keys that are present
 * and parses the index and duration with NumberParser. Works builds a list of these from its
 * works_text_portion array.
 */
package com.iflytek.domain.bean;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.NumberParser;

import java.io.Serializable;

/**
 * 作品文本分段对象列表
 */
public class WorksTextPortion implements Serializable {

    /*音频段落索引 1,2,3*/
    public int portion_index;
    /*发音人编号*/
    public String speaker_no;
    /*段落文本*/
    public String text_content;
    /*音频地址*/
    public String audio_url;
    /*音频时长 单位:毫秒*/
    public long audio_duration;

    public WorksTextPortion(){
    }
    
    /**
     * Counts UTF-16 characters with String.length, and returns 0 when text_content is null.
     */
    public int textLength(){
        return  text_content != null? text_content.length(): 0;   
    }

    /**
     * Missing keys leave portion_index and audio_duration at 0 and the strings null.
     */
    public WorksTextPortion(JSONObject jsonObject) {
        if (jsonObject.containsKey("portion_index")) {
            portion_index = NumberParser.parseInt(jsonObject.getString("portion_index"));
        }
        if (jsonObject.containsKey("speaker_no")) {
            speaker_no = jsonObject.getString("speaker_no");
        }
        if (jsonObject.containsKey("text_content")) {
            text_content = jsonObject.getString("text_content");
        }
        if (jsonObject.containsKey("audio_url")) {
            audio_url = jsonObject.getString("audio_url");
        }
        
        if (jsonObject.containsKey("audio_duration")) {
            audio_duration = NumberParser.parseLong(jsonObject.getString("audio_duration"));
        }
    }

}
