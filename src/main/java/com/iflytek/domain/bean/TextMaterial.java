/*
 * Parses a text material from a JSONObject in one of two layouts and works out the replacement
 * text a user may edit. When bServer is true, the constructor reads min, max, original and
 * replaceable directly. Otherwise it reads the *_length limits, the playback defaults and a
 * resource template, and in that case the value after the colon in the first ${...} placeholder
 * becomes replaceable[0] and is substituted into original. setDestinate then puts the user's input
 * in place of replaceable[0] inside original, and getInputMax reports how many characters that
 * input may use within max.
 */
package com.iflytek.domain.bean;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.iflytek.common.util.NumberParser;
import com.iflytek.common.util.StringUtil;

/**
 * <尝试参数素材解析>
 *
 */
public class TextMaterial extends Material {
 
/**
 * Length limits come from the min/max keys when bServer is true and from min_length/max_length
 * otherwise; each stays 0 if its key is absent.
 */
public int min;
	
	public int max;
	
	public String original;
	
	public String[] replaceable;
	/**
	 * Holds the raw input last passed to setDestinate; hasModify is true only while it is not
	 * blank.
	 */
	public String mDesReplaceable;
	
	/**
	 * Holds the result text: original with replaceable[0] swapped for the input, the input alone
	 * when there is no template, or null for blank input.
	 */
	public String destinate;
	
	// 关联的item的显示值
	@JSONField(serialize=false)
	public String getShowText()
	{
		return (replaceable!=null && replaceable.length>0)? replaceable[0] : "";
	}
	
	public boolean hasModify()
	{
		return StringUtil.isNotBlank(mDesReplaceable);
	}
	
	// 关联的item的修改值
	@JSONField(serialize=false)
	public void setDestinate(String value)
	{
		mDesReplaceable = value;
		if(StringUtil.isNotBlank(value))
		{
			// String.replace swaps every occurrence of replaceable[0]; for example, original
			// "Hello World!" with value "Bob" gives "Hello Bob!".
			if( replaceable!=null && replaceable.length>0 && StringUtil.isNotBlank(original) )
				destinate = original.replace(replaceable[0], value);
			else
				destinate = value;
		}
		else
		{
			destinate = null;		
		}
	}
	
	// 可输入字符长度，扣除原文中不可替换部分
	@JSONField(serialize=false)
	public int getInputMax()
	{		
		int zhanbei = 0;
		if( replaceable!=null && replaceable.length>0 && StringUtil.isNotBlank(original))
		{
			// Worked case: "Hello World!" (12 chars) minus "World" (5) leaves 7 fixed chars, so
			// max 20 allows 13, while max 5 gives -2, which the next step clamps to 0. Without a
			// template the result is 0.
			int tmpLength = original.length() - replaceable[0].length();
			zhanbei = max - tmpLength;
		}
		
		zhanbei = zhanbei<0? 0: zhanbei;
		return zhanbei;
	}
	
	// 本地可输入字符长度
	@JSONField(serialize=false)
	public int getLocalInputMax()
	{	
		// Unlike getInputMax, this ignores the fixed template text and only clamps a negative max
		// to 0.
		return max<0? 0: max;
	}
		
	// 默认值
	public int speed;
	public String anchor;
	public float volumn;
	public int gains;

	// begin/end当未定义时无此元素
	public int begin;
	public int end;
	
	// 对应 float 字段
	public String mfloat;

	public TextMaterial(JSONObject material, boolean bServer, String replaceMode)
	{
		super(material, bServer, replaceMode);
		if( bServer )
		{
			if( material.containsKey("min") )
			{
				this.min = NumberParser.parseInt(material.getString("min"));
			}
			if( material.containsKey("max") )
			{
				this.max = NumberParser.parseInt(material.getString("max"));
			}
			if( material.containsKey("original") )
			{
				this.original = material.getString("original");
			}
			if( material.containsKey("replaceable") )
			{
				JSONArray replaceList = material.getJSONArray("replaceable");
				if( replaceList!=null )
				{
					int count = replaceList.size();
					this.replaceable = new String[count];
					for( int i=0; i<count; ++i )
					{
						replaceable[i] = replaceList.get(i).toString();
					}
				}
			}
		}
		else
		{
			// 长度
			if( material.containsKey("min_length") )
			{
				this.min = material.getIntValue("min_length");
			}
			if( material.containsKey("max_length") )
			{
				this.max = material.getIntValue("max_length");
			}
			
			// 默认值
			if( material.containsKey("speed") )
				this.speed = material.getIntValue("speed");
			if( material.containsKey("anchor") )
				this.anchor = material.getString("anchor");
			if( material.containsKey("volumn") )
				this.volumn = material.getFloat("volumn");
			if( material.containsKey("gains") )
				this.gains = material.getIntValue("gains");
			
			if( material.containsKey("begin") )
				this.begin = material.getIntValue("begin");
			if( material.containsKey("end") )
				this.end = material.getIntValue("end");	
			
			if( material.containsKey("float") )
				this.mfloat = material.getString("float");	
			
			// 暂定只支持一个变量的解析
			if( material.containsKey("resource") )
			{
				String tmpRS = material.getString("resource");
				// Only the first "${" and the first "}" are used, so just one placeholder is
				// parsed; if "}" comes before "${", nothing is set.
				int index1 = tmpRS.indexOf("${");
				int index2 = tmpRS.indexOf("}");
				if( index1>=0 && index2>index1 )
				{
					String keyString = tmpRS.substring(index1, index2+1);
					String valueString = tmpRS.substring(index1+2, index2);
					// Trace: "Hi ${name:Tom}" gives keyString "${name:Tom}", valueString
					// "name:Tom", replaceable ["Tom"] and original "Hi Tom". A placeholder without
					// a colon leaves both fields unset.
					String[] array = valueString.split(":");
					if( array.length>1 )
					{
						String newString = array[1];
						replaceable = new String[1];
						replaceable[0] = newString;
						original = tmpRS.replace(keyString, newString);
					}
				}
				
			}
		}
	}
}
