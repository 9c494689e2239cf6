/*
 * Holds one video template read from a fastjson object, plus helpers that turn its usage count and
 * duration into display text. The JSON constructor copies each key only when it is present, so
 * missing keys leave Java defaults (null or 0), and numeric values go through NumberParser.
 * Material entries become ImageMaterial or TextMaterial objects depending on their type, and label
 * entries become Label objects. mMaterialZipFilePath, mMaterialFilePath and mSameMaterials are not
 * set by either constructor, so other code must fill them before they are read.
 */
package com.iflytek.domain.bean;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.NumberParser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 模板
 */
public class VideoTemplate implements Serializable {

    /**
     * Codes for how a template's video is produced, kept as strings rather than ints.
     */
    public static final String TYPE_OPEN_AE = "0"; //android ae 制作
    public static final String TYPE_OPEN_CV = "1"; //opencv 合成
    public static final String TYPE_GPU_IMAGE = "2"; //gpuimage 合成

    /*模板 id*/
    public String id;
    public String code;
    /*模版名称*/
    public String name;
    /*样例视频地址*/
    public String video_url;
    /*视频时常，单位:ms*/
    public long video_duration;
    /*封面地址*/
    public String thumb_url;
    /*发音人编号*/
    public String speaker_no;
    /*发音人名称*/
    public String speaker_name;
    /*视频干音音频地址*/
    public String dry_audio_url;
    /*背景音ID*/
    public String bgmusic_id;
    /*背景音地址*/
    public String bgmusic_url;
    /*使用次数*/
    public long used_times;
    /*视频合成耗时*/
    public long synth_duration;
    /*模版描述*/
    public String description;
    /*模板素材列表*/
    public List<Material> materials;
    /*模版最大分辨率*/
    public String resolution;
    /*模板价格描述 给用户的价格*/
    public String price_desc;
    /*模板价格描述 -预售折扣价*/
    public String price_desc_prediscount;
    /*标签信息列表*/
    public ArrayList<Label> labels;
    /*扩展信息*/
    public String ext_field;
    /*模板类型*/
    public String template_type;
    /*操作系统模式，0:全部，1:android，2:ios*/
    public String os_mode;
    /*适配版本，与APP版本对应, 如1.0.1*/
    public String version;
    /*素材打包地址*/
    public String material_package_url;
    /*本地素材压缩包路径*/
    public String mMaterialZipFilePath;
    /*文件路径*/
    public String mMaterialFilePath;
    /*视频左右组合版本时的水印类型，0不显示水印，1显示水印*/
    public String watermark_type;
    /*新增上下左右四宫格模板，同watermark_type*/
    public String watermark_type_matrix;

    /**
     * Parsed from the JSON text with NumberParser.parseInt, and stays 0 when the key is absent.
     */
    public int category_id;

    public String category_name;

    /**
     * Not filled by either constructor; it only appears here in toString.
     */
    public List<Material> mSameMaterials;

    /**
     * Leaves every field at its default, for callers that assign the public fields themselves.
     */
    public VideoTemplate() {
    }

    /**
     * Each key is guarded by containsKey, so a partial object yields a partly filled template
     * rather than failing on the missing keys.
     */
    public VideoTemplate(JSONObject jsonObject) {
        if (jsonObject.containsKey("id")) {
            id = jsonObject.getString("id");
        }

        if (jsonObject.containsKey("code")) {
            code = jsonObject.getString("code");
        }

        if (jsonObject.containsKey("name")) {
            name = jsonObject.getString("name");
        }

        if (jsonObject.containsKey("video_url")) {
            video_url = jsonObject.getString("video_url");
        }

        if (jsonObject.containsKey("video_duration")) {
            // The value is read as text and then parsed, so both a JSON number and a quoted number
            // reach NumberParser the same way.
            video_duration = NumberParser.parseLong(jsonObject.getString("video_duration"));
        }

        if (jsonObject.containsKey("thumb_url")) {
            thumb_url = jsonObject.getString("thumb_url");
        }

        if (jsonObject.containsKey("speaker_no")) {
            speaker_no = jsonObject.getString("speaker_no");
        }

        if (jsonObject.containsKey("speaker_name")) {
            speaker_name = jsonObject.getString("speaker_name");
        }

        if (jsonObject.containsKey("dry_audio_url")) {
            dry_audio_url = jsonObject.getString("dry_audio_url");
        }

        if (jsonObject.containsKey("bgmusic_id")) {
            bgmusic_id = jsonObject.getString("bgmusic_id");
        }

        if (jsonObject.containsKey("bgmusic_url")) {
            bgmusic_url = jsonObject.getString("bgmusic_url");
        }

        if (jsonObject.containsKey("used_times")) {
            used_times = NumberParser.parseLong(jsonObject.getString("used_times"));
        }

        if (jsonObject.containsKey("synth_duration")) {
            synth_duration = NumberParser.parseLong(jsonObject.getString("synth_duration"));
        }

        if (jsonObject.containsKey("description")) {
            description = jsonObject.getString("description");
        }

        if (jsonObject.containsKey("materials")) {
            // The value is turned back into text and parsed again, so the materials can be an
            // inline array or a string that holds an array. If parsing yields null, materials
            // stays null and materialsSize reports 0.
            JSONArray jsonArray = JSONArray.parseArray(jsonObject.getString("materials"));
            if (jsonArray != null) {
                materials = new ArrayList<>();
                // The cast assumes every element of the array is a JSON object.
                for (JSONObject tempobject : (List<JSONObject>) (Object) jsonArray) {
                    // Entries without a type key are skipped entirely.
                    if (tempobject.containsKey("type")) {
                        int tempType = NumberParser.parseInt(tempobject.getString("type"));
                        // Type 2 always becomes an image material. Any other type becomes a text
                        // material only when it has both original and replaceable keys and
                        // replaceable parses to a non-empty array. Otherwise the entry is dropped,
                        // so materials can be shorter than the source array.
                        if (tempType == 2) { //相片型
                            materials.add(new ImageMaterial(tempobject, true, ""));
                        } else {
                            if (tempobject.containsKey("original") && tempobject.containsKey("replaceable")) {
                                JSONArray replaceable = JSONArray.parseArray(tempobject.getString("replaceable"));
                                if (replaceable != null && replaceable.size() > 0) {
                                    TextMaterial textMaterial = new TextMaterial(tempobject, true, "");
                                    materials.add(textMaterial);
                                }

                            }
                            
                        }
                    }
                }
            }
        }


        if (jsonObject.containsKey("resolution")) {
            resolution = jsonObject.getString("resolution");
        }

        if (jsonObject.containsKey("price_desc")) {
            price_desc = jsonObject.getString("price_desc");
        }

        if (jsonObject.containsKey("price_desc_prediscount")) {
            price_desc_prediscount = jsonObject.getString("price_desc_prediscount");
        }

        // Reads the singular key label here, while Works reads labels.
        if(jsonObject.containsKey("label")){
            JSONArray array = jsonObject.getJSONArray("label");
            if (array!=null) {
                labels = new ArrayList<>();
                for (JSONObject o :(List<JSONObject>)(Object) array) {
                     labels.add(new Label(o));
                }
            }
        }

        if (jsonObject.containsKey("ext_field")) {
            ext_field = jsonObject.getString("ext_field");
        }

        if (jsonObject.containsKey("template_type")) {
            template_type = jsonObject.getString("template_type");
        }

        if (jsonObject.containsKey("os_mode")) {
            os_mode = jsonObject.getString("os_mode");
        }

        if (jsonObject.containsKey("version")) {
            version = jsonObject.getString("version");
        }

        if (jsonObject.containsKey("material_package_url")) {
            material_package_url = jsonObject.getString("material_package_url");
        }

        if (jsonObject.containsKey("watermark_type")) {
            watermark_type = jsonObject.getString("watermark_type");
        }

        if (jsonObject.containsKey("watermark_type_matrix")) {
            watermark_type_matrix = jsonObject.getString("watermark_type_matrix");
        }

        if (jsonObject.containsKey("category_id")) {
            category_id = NumberParser.parseInt(jsonObject.getString("category_id"));
        }

        if (jsonObject.containsKey("category_name")) {
            category_name = jsonObject.getString("category_name");
        }
    }

    /**
     * Returns 0 both when labels is null and when it is empty.
     */
    public int labelSize() {
        return (labels != null && !labels.isEmpty()) ? labels.size() : 0;
    }

    /**
     * Guards against null, because materials stays null when the key is missing or fails to parse.
     */
    public int materialsSize() {
        return materials != null ? materials.size() : 0;
    }

    /**
     * Non-positive counts give "0", and counts under 10000 are shown as plain digits, e.g. 9999
     * gives "9999". Larger counts are shown in units of 万 with one decimal, using only the
     * thousands and hundreds digits for rounding. For example, 12345 gives 1.2万 (hundreds digit
     * 3), and 12567 gives 1.3万 (hundreds digit 5 rounds the thousands digit up). Tens and units
     * are ignored.
     */
    public String formatUsedTimes() {
        String tempstr = "0";
        if ( used_times <= 0) {
            return tempstr;
        } else {
            int usetime = (int) used_times;
            int wan = usetime / 10000;
            if (wan < 1) {
                tempstr = String.valueOf(used_times);
                return tempstr;
            } else {
                int qianwei = usetime % 10000 / 1000;
                int baiwei = usetime % 1000 / 100;
                // Handles the case where rounding the thousands digit up from 9 carries into the
                // whole number. For example, 19500 gives wan=1, qianwei=9, baiwei=5. The sum wan +
                // 1 is evaluated as an int before the concatenation, giving "2万" rather than
                // "1.10万".
                if (baiwei >= 5 && qianwei + 1 == 10) {
                    tempstr = wan + 1 + "万";
                } else if (baiwei >= 5) {
                    tempstr = wan + "." + (qianwei + 1) + "万";
                } else {
                    tempstr = wan + "." + qianwei + "万";
                }
                return tempstr;
            }
        }
    }

    /**
     * Converts milliseconds to m:ss, dropping leftover milliseconds. For example, 65999 ms gives
     * 65 s, which gives "1:05", and 754000 ms gives "12:34".
     */
    public String getDurationStr() {
        String tempstr = "";
        int secont = (int)(video_duration / 1000);
        int minus = secont / 60;
        int remain_secont = secont % 60;
        // Both branches write the minutes without padding, e.g. 3 becomes "3" and 12 becomes "12".
        if (minus > 9) {
            tempstr = String.valueOf(minus);
        } else {
            tempstr = tempstr + minus;
        }

        tempstr += ":";

        // Seconds are always two digits, so 5 becomes "05".
        if (remain_secont > 9) {
            tempstr += String.valueOf(remain_secont);
        } else {
            tempstr += "0";
            tempstr += remain_secont;
        }
        return tempstr;
    }


    @Override
    public String toString() {
        // Includes the local file paths and mSameMaterials as well as the parsed fields, and ends
        // with a newline.
        return "VideoTemplate{" +
                "id='" + id + '\'' +
                ", code='" + code + '\'' +
                ", name='" + name + '\'' +
                ", video_url='" + video_url + '\'' +
                ", video_duration=" + video_duration +
                ", thumb_url='" + thumb_url + '\'' +
                ", speaker_no='" + speaker_no + '\'' +
                ", speaker_name='" + speaker_name + '\'' +
                ", dry_audio_url='" + dry_audio_url + '\'' +
                ", bgmusic_id='" + bgmusic_id + '\'' +
                ", bgmusic_url='" + bgmusic_url + '\'' +
                ", used_times=" + used_times +
                ", synth_duration=" + synth_duration +
                ", description='" + description + '\'' +
                ", materials=" + materials +
                ", resolution='" + resolution + '\'' +
                ", price_desc='" + price_desc + '\'' +
                ", price_desc_prediscount='" + price_desc_prediscount + '\'' +
                ", labels=" + labels +
                ", ext_field='" + ext_field + '\'' +
                ", template_type='" + template_type + '\'' +
                ", os_mode='" + os_mode + '\'' +
                ", version='" + version + '\'' +
                ", material_package_url='" + material_package_url + '\'' +
                ", mMaterialZipFilePath='" + mMaterialZipFilePath + '\'' +
                ", mMaterialFilePath='" + mMaterialFilePath + '\'' +
                ", watermark_type='" + watermark_type + '\'' +
                ", watermark_type_matrix='" + watermark_type_matrix + '\'' +
                ", category_id=" + category_id +
                ", category_name='" + category_name + '\'' +
                ", mSameMaterials=" + mSameMaterials +
                "}\n";
    }
}
