/*
 * Keeps a text and an rgb string, each copied from the JSON key of the same name only when
 * present, so absent keys leave null.
 */
package com.iflytek.domain.bean;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

public class Label implements Serializable{

    public Label(JSONObject obj) {
        if(obj.containsKey("text"))
            text = obj.getString("text");
        if(obj.containsKey("rgb"))
            rgb = obj.getString("rgb");
    }
    
    public Label() {
    }
    
    public String text;
    public String rgb;
    
}
