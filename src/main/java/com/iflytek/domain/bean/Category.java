/*
 * Holds one home-page category parsed from a JSON object; only keys that are present overwrite the
 * defaults, and prog_no is parsed from its string form.
 */
package com.iflytek.domain.bean;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.NumberParser;

import java.io.Serializable;

/***
 * 首页分类...
 * 
 */
public class Category implements Serializable{

    /**
     * Compared by string equality against category_id in Location.containAllCategory.
     */
    public static final String MORE_ID = "1";
    
    public String category_id ;//分类ID
    public String category_name = "";//分类名称
    public String img_url;//分类logo地址
    public int prog_no;//分类编号
    public String prog_name;
    
    public Category() {
        
    }
    public Category(JSONObject obj) {
    	if(obj.containsKey("category_id"))
            category_id = obj.getString("category_id");
    	if(obj.containsKey("category_name"))
            category_name = obj.getString("category_name");
    	if(obj.containsKey("img_url"))
            img_url = obj.getString("img_url");
    	if(obj.containsKey("prog_no"))
            prog_no = NumberParser.parseInt(obj.getString("prog_no"));
    	if(obj.containsKey("prog_name"))
            prog_name = obj.getString("prog_name");
    }
	public String getCategory_name() {
		// category_name starts as "" but the JSON can set it to null, so the getter maps null back
		// to "".
		return category_name==null?"":category_name;
	}
	
	@Override
	public String toString() {
		// Ends with a newline so that a list of categories prints one per line.
		return "Category{" +
				"category_id='" + category_id + '\'' +
				", category_name='" + category_name + '\'' +
				", img_url='" + img_url + '\'' +
				", prog_no=" + prog_no +
				", prog_name='" + prog_name + '\'' +
				'}' + "\n";
	}
}
