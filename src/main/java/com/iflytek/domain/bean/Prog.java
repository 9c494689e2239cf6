/*
 * Describes a home-page section as it arrives in JSON: a prog_type and prog_type_sub pair together
 * with a name and an extension field. getHomepageProgType folds the pair into one of six
 * HOMEPAGE_PROGTYPE_ codes, which Location uses to choose and validate a section's content list.
 * mType is set by neither constructor and appears only in toString.
 */
package com.iflytek.domain.bean;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.NumberParser;

import java.io.Serializable;

/***
 * 每个分区的介绍...
 * 
 *
 */
public class Prog implements Serializable {
    
    //Prog_Type	Prog_Type_SUB	ext_field
    //	0	1	BrandWorks        sub_type：1精品作品，2demo示例作品
	//	0	2	AudioSample
	//	1	1	VideoTemplate
	//	3	1	Banner
	//	4	1	Speaker
	//	5	1	Category
    
    public static final int HOMEPAGE_PROGTYPE_BRANDWORKS        = 1;
    public static final int HOMEPAGE_PROGTYPE_AUDIOSAMPLE       = 2;
    public static final int HOMEPAGE_PROGTYPE_VIDEOTEMPLATE     = 17;
    public static final int HOMEPAGE_PROGTYPE_BANNER            = 49;
    public static final int HOMEPAGE_PROGTYPE_SPEAKER           = 65;
    public static final int HOMEPAGE_PROGTYPE_CATEGORY          = 81;
    
    public Prog(JSONObject obj) {
    	// Absent keys keep their defaults, so prog_type and prog_type_sub stay 0, a pair that
    	// getHomepageProgType maps to -1.
    	if(obj.containsKey("prog_id"))
            prog_id = obj.getString("prog_id");
    	if(obj.containsKey("prog_name"))
            prog_name = obj.getString("prog_name");
    	if(obj.containsKey("prog_type"))
            prog_type = NumberParser.parseInt(obj.getString("prog_type"));
    	if(obj.containsKey("prog_type_sub"))
            prog_type_sub = NumberParser.parseInt(obj.getString("prog_type_sub"));
    	if(obj.containsKey("ext_field"))
            ext_field = obj.getString("ext_field");
    }
    
    public String prog_id;//分类方式ID
    public String prog_name;//分类方式名称
    public int prog_type;//分类方式Type
    public int prog_type_sub;//分类方式子类型
    public String ext_field;//扩展api_param
    
    public int mType;

	public Prog() {

	}

	public String getProg_name() {
		// Maps a null name to "" so callers always get a string.
		return prog_name==null?"":prog_name;
	}
    
    // 由prog_type和prog_type_sub得到程序内的分区类型，无法识别时为-1
    public int getHomepageProgType(){
        int type;
        // Only prog_type 0 looks at the sub-type. Type 3 with any sub gives 49, type 0 with sub 2
        // gives 2, type 0 with sub 3 gives -1, and an unknown type such as 2 gives -1.
        if(prog_type == 3){
            type = HOMEPAGE_PROGTYPE_BANNER;
        }else if(prog_type == 5){
            type = HOMEPAGE_PROGTYPE_CATEGORY;
        }else if(prog_type == 0){
            if(prog_type_sub == 1){
                type = HOMEPAGE_PROGTYPE_BRANDWORKS;
            } else if(prog_type_sub == 2){
                type = HOMEPAGE_PROGTYPE_AUDIOSAMPLE;
            } else {
                type = -1;
            }
        }else if(prog_type == 4){
            type = HOMEPAGE_PROGTYPE_SPEAKER;
        }else if(prog_type == 1){
            type = HOMEPAGE_PROGTYPE_VIDEOTEMPLATE;
        }else{
            type = -1;
        }
        return type;
    }

    @Override
    public String toString() {
        return "Prog{" +
                "prog_id='" + prog_id + '\'' +
                ", prog_name='" + prog_name + '\'' +
                ", prog_type=" + prog_type +
                ", prog_type_sub=" + prog_type_sub +
                ", ext_field='" + ext_field + '\'' +
                ", mType=" + mType +
                '}';
    }
}
