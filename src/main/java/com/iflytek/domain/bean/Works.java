/*
 * Holds a text-to-speech audio work read from a fastjson object and serves it through the
 * BaseWorks accessors. The constructor copies each key only when present. It keeps most values as
 * strings, and additionally parses used_times, is_valid and speaker_vip into ints. Nested arrays
 * become lists of SpeakerSimple, Label and WorksTextPortion objects. tags is filtered to non-empty
 * strings. The size helpers return 0 for lists that stayed null because their key was missing or
 * failed to parse.
 */
package com.iflytek.domain.bean;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.NumberParser;
import com.iflytek.common.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class Works extends BaseWorks {

    public static final String AUDIO_BOOKS_WORKTYPE = "2";
    /*作品id*/
    public String works_id;
    /*作品名称*/
    public String works_name;
    /*作品类型 1通过接口合成 2背景音活体 3直播活体*/
    @Deprecated
    public String works_type;
    /*作品文本*/
    public String works_text;
    /*作品对应音频地址链接*/
    public String audio_url;
    /*作品对应音频时长 单位：s*/
    public String audio_duration;
    /*作品封面地址*/
    public String img_url;
    /*后台添加品类ID*/
    @Deprecated
    public String category_id;
    /*后台添加品类名称*/
    @Deprecated
    public String category_name;
    /*作品播放热度，0-5*/
    public String pop_level;
    /*作品被使用次数*/
    public String used_times;

    /**
     * Integer copy of used_times; stays 0 when the key is absent or the text is blank.
     */
    public int used_times_int;

    /*作品文本分段对象列表*/
    public ArrayList<WorksTextPortion> works_text_portion;

    /*标签信息列表*/
    public ArrayList<Label> labels;

    /*背景音编号*/
    public String bgmusic_no;
    /*背景音名称*/
    public String bgmusic_name;
    /*背景音地址*/
    public String bgmusic_audio_url;
    /*发音人编号*/
    public String speaker_no;
    /*发音人名称*/
    public String speaker_name;
    /*发音人类型*/
    public String speaker_type;
    /*发音人语言*/
    public String speaker_language;
    /*发音人风格*/
    public String speaker_style;
    /*发音人特色*/
    public String speaker_specialty;
    /*发音人照片*/
    public String speaker_img_url;
    /*是否存在多发音人 0:否 1:是*/
    public String has_multi_speaker;
    /*多发音人作品配置*/
    public ArrayList<SpeakerSimple> speaker_group;

    /*扩展信息*/
    @Deprecated
    public String ext_field;

    /*1代表有效*/
    public int is_valid;

    /* VIP标签，任意值即是vip，0为非vip*/
    public int speaker_vip;

    /**
     * Only non-empty strings are kept.
     */
    public ArrayList<String> tags;

    /**
     * Missing keys leave their fields null or 0 rather than failing. Nested arrays are built only
     * after their text parses to a non-null array.
     */
    public Works(JSONObject jsonObject) {

        if (jsonObject.containsKey("works_id")) {
            works_id = jsonObject.getString("works_id");
        }
        if (jsonObject.containsKey("works_name")) {
            works_name = jsonObject.getString("works_name");
        }
        if (jsonObject.containsKey("works_type")) {
            works_type = jsonObject.getString("works_type");
        }
        if (jsonObject.containsKey("works_text")) {
            works_text = jsonObject.getString("works_text");
        }
        if (jsonObject.containsKey("audio_url")) {
            audio_url = jsonObject.getString("audio_url");
        }
        if (jsonObject.containsKey("audio_duration")) {
            audio_duration = jsonObject.getString("audio_duration");
        }
        if (jsonObject.containsKey("img_url")) {
            img_url = jsonObject.getString("img_url");
        }
        if (jsonObject.containsKey("category_id")) {
            category_id = jsonObject.getString("category_id");
        }

        if (jsonObject.containsKey("category_name")) {
            category_name = jsonObject.getString("category_name");
        }

        if (jsonObject.containsKey("pop_level")) {
            pop_level = jsonObject.getString("pop_level");
        }
        if (jsonObject.containsKey("used_times")) {
            used_times = jsonObject.getString("used_times");
            // Skips parsing for null, empty or whitespace text, so used_times_int stays 0 in those
            // cases.
            if(StringUtil.isNotBlank(used_times)){
                used_times_int = NumberParser.parseInt(used_times);
            }
        }

        if (jsonObject.containsKey("bgmusic_no")) {
            bgmusic_no = jsonObject.getString("bgmusic_no");
        }

        if (jsonObject.containsKey("bgmusic_name")) {
            bgmusic_name = jsonObject.getString("bgmusic_name");
        }

        if (jsonObject.containsKey("bgmusic_audio_url")) {
            bgmusic_audio_url = jsonObject.getString("bgmusic_audio_url");
        }

        if (jsonObject.containsKey("speaker_no")) {
            speaker_no = jsonObject.getString("speaker_no");
        }

        if (jsonObject.containsKey("speaker_name")) {
            speaker_name = jsonObject.getString("speaker_name");
        }

        if (jsonObject.containsKey("speaker_type")) {
            speaker_type = jsonObject.getString("speaker_type");
        }

        if (jsonObject.containsKey("speaker_language")) {
            speaker_language = jsonObject.getString("speaker_language");
        }

        if (jsonObject.containsKey("speaker_style")) {
            speaker_style = jsonObject.getString("speaker_style");
        }

        if (jsonObject.containsKey("speaker_specialty")) {
            speaker_specialty = jsonObject.getString("speaker_specialty");
        }

        if (jsonObject.containsKey("speaker_img_url")) {
            speaker_img_url = jsonObject.getString("speaker_img_url");
        }

        if (jsonObject.containsKey("has_multi_speaker")) {
            has_multi_speaker = jsonObject.getString("has_multi_speaker");
        }

        if (jsonObject.containsKey("speaker_group")) {
            String speaker_group_str = jsonObject.getString("speaker_group");
            // Reading as text and parsing again accepts an inline array or a string that holds an
            // array. A null result leaves speaker_group null, so speakerSimpleSize reports 0.
            JSONArray jsonArray = JSONArray.parseArray(speaker_group_str);
            if (jsonArray != null) {
                speaker_group = new ArrayList<>();
                for (JSONObject object : (List<JSONObject>) (Object) jsonArray) {
                    speaker_group.add(new SpeakerSimple(object));
                }
            }
        }

        if (jsonObject.containsKey("ext_field")) {
            ext_field = jsonObject.getString("ext_field");
        }

        if(jsonObject.containsKey("is_valid")){
            // Only a value of 1 makes valid() true.
            is_valid = NumberParser.parseInt(jsonObject.getString("is_valid"));
        }

        // Uses the plural key labels, while VideoTemplate reads label.
        if(jsonObject.containsKey("labels")){
            JSONArray array =  jsonObject.getJSONArray("labels");
            if(array != null){
                labels = new ArrayList<>();
                for (JSONObject object: (List<JSONObject>)(Object)array){
                  labels.add(new Label(object));
                }
            }
        }

        if (jsonObject.containsKey("works_text_portion")) {
            String textambet = jsonObject.getString("works_text_portion");
            // If parsing yields null, works_text_portion stays null and textPortionSize reports 0.
            JSONArray jsonArray = JSONArray.parseArray(textambet);
            if (jsonArray != null) {
                works_text_portion = new ArrayList<>();
                for (JSONObject object : (List<JSONObject>) (Object) jsonArray) {
                    works_text_portion.add(new WorksTextPortion(object));
                }
            }
        }

        if (jsonObject.containsKey("tags")) {
            // The list is created as soon as the key exists, so a key whose value parses to null
            // yields an empty list rather than null.
            tags = new ArrayList<>();
            List<String> temp =JSONArray.parseArray(jsonObject.getString("tags"),String.class);
            if(temp != null){
                for (String o : temp) {
                    // Drops null and empty entries, so tags can be shorter than the source array.
                    if(!TextUtils.isEmpty(o)) tags.add(o);
                }
            }
        }

        // A JSON null here yields 0, which the field note treats as non-VIP.
        if(jsonObject.containsKey("speaker_vip")){
            // This reads a primitive int through fastjson directly instead of NumberParser.
            speaker_vip = jsonObject.getIntValue("speaker_vip");
        }
    }

    /**
     * Leaves every field at its default, for callers that assign fields directly.
     */
    public Works() {

    }

    /**
     * Only checks for null; an empty list reports 0 anyway.
     */
    public int labelSize() {
        return labels != null? labels.size(): 0;
    }

    @Override
    public String getWorksId() {
        return works_id;
    }

    @Override
    public String getAudioUrl() {
        return audio_url;
    }

    @Override
    public String getWorksName() {
        return works_name;
    }

    @Override
    public String getBgMusicName() {
        return bgmusic_name;
    }

    @Override
    public String getWorksText() {
        return works_text;
    }

    @Override
    public String getSpeakerName() {
        return speaker_name;
    }

    @Override
    public String getImgUrl() {
        return img_url;
    }

    @Override
    public String getSpeakerImgUrl() {
        return speaker_img_url;
    }

    @Override
    public String getSpeakerNo() {
        return speaker_no;
    }

    @Override
    public String getBgMusicNo() {
        return bgmusic_no;
    }

    @Override
    public String getBgMusicAudioUrl() {
        return bgmusic_audio_url;
    }

    @Override
    public boolean hasMultiSpeaker() {
        // Only the exact string "1" counts, so null, "0" or any other value gives false.
        return "1".equals(has_multi_speaker);
    }

    @Override
    public int getType() {
        // The type code for these works; VideoWorks returns 3.
        return 1;
    }

    @Override
    public ArrayList<SpeakerSimple> getSpeaker_group(){
        return speaker_group;
    }


    @Override
    public int speakerSimpleSize() {
        return speaker_group != null ? speaker_group.size() : 0;
    }

    @Override
    public int textPortionSize() {
        return works_text_portion!= null ? works_text_portion.size(): 0;
    }

    @Override
    public ArrayList<WorksTextPortion> getTextPortion() {
        return works_text_portion;
    }

    /**
     * Replaces the reference outright, and textPortionSize and getTextPortion then reflect the new
     * list.
     */
    public void setTextPortion(ArrayList<WorksTextPortion> works_text_portion){
        this.works_text_portion = works_text_portion;
    }

    public boolean valid(){
        // Compares against exactly 1, so the default 0 from a missing key means not valid.
        return 1 == is_valid;
    }

    @Override
    public int getSpeakerVip() {
        return speaker_vip;
    }

    @Override
    public void setSpeakerVip(int isVip) {
        // Overwrites the value parsed from speaker_vip; per the field note, any non-zero value
        // counts as VIP.
        speaker_vip = isVip;
    }

    @Override
    public String toString() {
        // Leaves out speaker_vip and tags, and ends with a newline.
        return "Works{" +
                "works_id='" + works_id + '\'' +
                ", works_name='" + works_name + '\'' +
                ", works_type='" + works_type + '\'' +
                ", works_text='" + works_text + '\'' +
                ", audio_url='" + audio_url + '\'' +
                ", audio_duration='" + audio_duration + '\'' +
                ", img_url='" + img_url + '\'' +
                ", category_id='" + category_id + '\'' +
                ", category_name='" + category_name + '\'' +
                ", pop_level='" + pop_level + '\'' +
                ", used_times='" + used_times + '\'' +
                ", used_times_int=" + used_times_int +
                ", works_text_portion=" + works_text_portion +
                ", labels=" + labels +
                ", bgmusic_no='" + bgmusic_no + '\'' +
                ", bgmusic_name='" + bgmusic_name + '\'' +
                ", bgmusic_audio_url='" + bgmusic_audio_url + '\'' +
                ", speaker_no='" + speaker_no + '\'' +
                ", speaker_name='" + speaker_name + '\'' +
                ", speaker_type='" + speaker_type + '\'' +
                ", speaker_language='" + speaker_language + '\'' +
                ", speaker_style='" + speaker_style + '\'' +
                ", speaker_specialty='" + speaker_specialty + '\'' +
                ", speaker_img_url='" + speaker_img_url + '\'' +
                ", has_multi_speaker='" + has_multi_speaker + '\'' +
                ", speaker_group=" + speaker_group +
                ", ext_field='" + ext_field + '\'' +
                ", is_valid=" + is_valid +
                "}\n";
    }
}
