/*
 * Reads a video template's JSON config text into public fields. Each field is assigned only when
 * its key is present, so absent keys keep their Java defaults. basePath is the template directory:
 * the poi data file named in the config is read from it as UTF-8 and parsed into poiMap, and
 * basePath is also passed to each material constructor. Of the materials array, only image entries
 * and text entries that have replaceable items are kept.
 */
package com.iflytek.domain.bean.videocreate;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.NumberParser;
import com.iflytek.domain.bean.ImageMaterial;
import com.iflytek.domain.bean.Material;
import com.iflytek.domain.bean.TextMaterial;

import java.io.File;
import java.io.Serializable;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class VideotmpConfig implements Serializable
{
	public static final String VIDEO_FILENAME  ="video.txt";
	public static final String SUBTITLE_FILENAME  ="subtitle.txt";
	public static final String DUBBING_FILENAME  ="dubbing.txt";
	public static final String CONFIG_FILENAME  ="config.txt";

	//配置文件版本号
	public String version;
	public String renderer;
	public int output_width;
	public int output_height;
	public float output_fps;
	public int duration;

	public String subtilte_font_size;
	public String subtilte_font_color;
	public String  subtitlecolor;

	public String poi_data_file;
	/** 图片定位数据，读自模板目录下的poi_data_file */
	public Map<String, Poi_data.Poi> poiMap;

	public List<Material> materials;

	/**
	 * Returns 0 when materials was never created, that is, when there was no materials key or it
	 * did not parse to an array.
	 */
	public int materialSize()
	{
		return materials!=null?materials.size():0;
	}

	public VideotmpConfig(String text,String basePath)
	{
		JSONObject classJsonObj = JSONObject.parseObject(text);
		// If the text does not parse to an object, every field keeps its default and materials
		// stays null.
		if(classJsonObj!=null)
		{
			//配置文件版本号
			if(classJsonObj.containsKey("version"))
				version = classJsonObj.getString("version");
			if(classJsonObj.containsKey("renderer"))
		 renderer = classJsonObj.getString("renderer");
			if(classJsonObj.containsKey("output_width"))
		output_width = NumberParser.parseInt(classJsonObj.getString("output_width"));
			if(classJsonObj.containsKey("output_height"))
		output_height = NumberParser.parseInt(classJsonObj.getString("output_height"));
			if(classJsonObj.containsKey("output_fps"))
		output_fps = classJsonObj.getFloat("output_fps");
			if(classJsonObj.containsKey("duration"))
		duration = NumberParser.parseInt(classJsonObj.getString("duration"));
			if(classJsonObj.containsKey("subtilte_font_size"))
				subtilte_font_size =classJsonObj.getString("subtilte_font_size");
			if(classJsonObj.containsKey("subtilte_font_color"))
				subtilte_font_color =classJsonObj.getString("subtilte_font_color");
			if(classJsonObj.containsKey("subtitlecolor"))
				subtitlecolor =classJsonObj.getString( "subtitlecolor");
			if(classJsonObj.containsKey("poi_data_file"))
		poi_data_file = classJsonObj.getString("poi_data_file");
			// The poi file is read only when it exists as a regular file. A read or parse failure
			// is printed and leaves poiMap null.
			if(poi_data_file!=null && new File(basePath, poi_data_file).isFile())
			{
				try {
					poiMap = Poi_data.parse(new String(Files.readAllBytes(new File(basePath, poi_data_file).toPath()), "UTF-8"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if(classJsonObj.containsKey("materials"))
			{
				JSONArray array =JSONArray.parseArray(classJsonObj.getString("materials"));
				if(array!=null)
				{
					materials=new ArrayList<Material>();
					Iterator it = array.iterator();

					while (it.hasNext()) {

						// Each element is cast to JSONObject. Elements without a type key are
						// skipped, and so are types other than 2 and 3.
						JSONObject type = (JSONObject) it.next();
						if(type.containsKey("type"))
						{
							int currentType = Material.getType(type.getString("type"));
							// 2: image material, 3: text material
							if(currentType==2)
							{
								ImageMaterial image=new ImageMaterial(type,false,basePath);
								materials.add(image);
							}else if(currentType==3)
							{
								TextMaterial textMaterial=new TextMaterial(type,false,basePath);
								// A text material with no replaceable entries is dropped, so every
								// kept text entry has at least one.
								if(textMaterial.replaceable!=null&&textMaterial.replaceable.length>0)
								{
									materials.add(textMaterial);
								}
							}
						}
					}
				}

			}
		}
	}
}
