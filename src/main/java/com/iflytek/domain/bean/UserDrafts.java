/*
 * Holds one saved synthesis draft, built either empty with defaults or from a JSONObject whose
 * keys match the field names. The JSON constructor copies only the keys that are present, so
 * absent keys keep the defaults: id -1, drafts_id "-1", drafts_type 2, and empty strings for
 * work_name, works_text, bgmusic_url and advanced_params. equals compares the content fields plus
 * rate and advanced_params, and it treats an empty string and the literal text "null" as the same
 * advanced parameters. toString writes out every field.
 */
package com.iflytek.domain.bean;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

public class UserDrafts implements Serializable {
    public long id = -1L;//数据库唯一id
    /**
     * '-' + "1" joins a char and a String, so the default is the text "-1".
     */
    public String drafts_id = '-' + "1";//草稿id
    public String user_id;//用户id
    public String work_name = "";//草稿名字
    public String works_text = "";//草稿保存的合成文本  和 高级参数中的 原始文本  用来判断是否有修改
    public long update_at;//时间戳
    public int drafts_type = 2;//草稿类型，1是更新，2是新建草稿
    public String speaker_no;//发音人编号
    public String speaker_name;//发音人名称
    public String speaker_url;//发音人图片地址
    public String bgmusic_no;//背景音编号
    public String bgmusic_name;//背景音名称
    public String bgmusic_url = "";//背景音url
    public int scene_no = 0;//场景铃声编号
    public String scene_name;//场景铃声名称
    public String scene_url;//场景铃声图片地址

    public boolean mSelectDelete;//是否处于编辑状态勾选该条数据
    public int rate;//保存的合成音频的语速 在修改草稿中使用
    public String advanced_params = "";//保存的 高级参数
    public String bgmusic_local_location;//用户选择的背景音地址 在编辑修改中使用
    public String default_volume;
    public int default_pitch;

    public UserDrafts() {

    }

    /**
     * Only keys present in the JSON overwrite the defaults; id, rate, advanced_params,
     * bgmusic_local_location, default_volume, default_pitch and mSelectDelete are never read here.
     */
    public UserDrafts(JSONObject userDrafts) {
        if (userDrafts.containsKey("drafts_id")) {
            this.drafts_id = userDrafts.getString("drafts_id");
        }

        if (userDrafts.containsKey("user_id")) {
            this.user_id = userDrafts.getString("user_id");
        }

        if (userDrafts.containsKey("work_name")) {
            this.work_name = userDrafts.getString("work_name");
        }

        if (userDrafts.containsKey("works_text")) {
            this.works_text = userDrafts.getString("works_text");
        }

        if (userDrafts.containsKey("update_at")) {
            this.update_at = userDrafts.getLongValue("update_at");
        }

        if (userDrafts.containsKey("drafts_type")) {
            this.drafts_type = userDrafts.getIntValue("drafts_type");
        }

        if (userDrafts.containsKey("speaker_no")) {
            this.speaker_no = userDrafts.getString("speaker_no");
        }

        if (userDrafts.containsKey("speaker_name")) {
            this.speaker_name = userDrafts.getString("speaker_name");
        }

        if (userDrafts.containsKey("speaker_url")) {
            this.speaker_url = userDrafts.getString("speaker_url");
        }

        if (userDrafts.containsKey("bgmusic_no")) {
            this.bgmusic_no = userDrafts.getString("bgmusic_no");
        }

        if (userDrafts.containsKey("bgmusic_name")) {
            this.bgmusic_name = userDrafts.getString("bgmusic_name");
        }

        if (userDrafts.containsKey("bgmusic_url")) {
            this.bgmusic_url = userDrafts.getString("bgmusic_url");
        }

        if (userDrafts.containsKey("scene_no")) {
            userDrafts.getString("scene_no");
            // getIntValue can throw when scene_no holds non-numeric text; that case falls back to
            // 0, the same as the field default.
            try {
                this.scene_no = userDrafts.getIntValue("scene_no");
            } catch (Exception e) {
                this.scene_no = 0;
            }

        }

        if (userDrafts.containsKey("scene_name")) {
            this.scene_name = userDrafts.getString("scene_name");
        }

        if (userDrafts.containsKey("scene_url")) {
            this.scene_url = userDrafts.getString("scene_url");
        }
    }

    /**
     * Equality covers user_id, work_name, works_text, drafts_id, speaker_no, bgmusic_no,
     * bgmusic_url, scene_no, rate and advanced_params. Speaker, music and scene names, image urls,
     * update_at and drafts_type are ignored, so drafts differing only there compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (this == o) {
            return true;
        }
        boolean single = (o instanceof UserDrafts);
        if (single) {
            UserDrafts userWorks = (UserDrafts) o;
            // The argument's string fields are dereferenced here and must be non-null whenever a
            // UserDrafts is passed in.
            if (userWorks.user_id.equals(user_id)
                    && userWorks.work_name.equals(work_name)
                    && userWorks.works_text.equals(works_text)
                    && userWorks.drafts_id.equals(drafts_id)
                    && userWorks.speaker_no.equals(speaker_no)
                    && userWorks.bgmusic_no.equals(bgmusic_no)
                    && userWorks.bgmusic_url.equals(bgmusic_url)
                    && userWorks.scene_no == scene_no
                    && userWorks.rate == rate
                    && isAdvancedParamsEqual(userWorks.advanced_params, advanced_params))
                return true;
        }
        return false;
    }

    //由于保存草稿时，高级参数有可能出现的情况是 null 判断处理一下
    private boolean isAdvancedParamsEqual(String paramService, String paramsLocal) {
        // Both arguments must be non-null. Equal text matches first; otherwise an empty string
        // pairs with the literal "null" in either order, so ("", "null") and ("null", "") are
        // equal while ("abc", "null") is not.
        if (paramService.equals(paramsLocal)) {//两个 string 相等
            return true;
        } else if ((paramService.isEmpty() && paramsLocal.equals("null"))) {//string 为空串  和  null
            return true;
        } else if ((paramsLocal.isEmpty() && paramService.equals("null"))) {//string 为空串  和  null
            return true;
        }
        return false;
    }
    @Override
    public String toString() {
        // Lists every field, including those that equals ignores and those the JSON constructor
        // never sets.
        return "UserDrafts{" +
                "id=" + id +
                ", drafts_id='" + drafts_id + '\'' +
                ", user_id='" + user_id + '\'' +
                ", work_name='" + work_name + '\'' +
                ", works_text='" + works_text + '\'' +
                ", update_at=" + update_at +
                ", drafts_type=" + drafts_type +
                ", speaker_no='" + speaker_no + '\'' +
                ", speaker_name='" + speaker_name + '\'' +
                ", speaker_url='" + speaker_url + '\'' +
                ", bgmusic_no='" + bgmusic_no + '\'' +
                ", bgmusic_name='" + bgmusic_name + '\'' +
                ", bgmusic_url='" + bgmusic_url + '\'' +
                ", scene_no=" + scene_no +
                ", scene_name='" + scene_name + '\'' +
                ", scene_url='" + scene_url + '\'' +
                ", mSelectDelete=" + mSelectDelete +
                ", rate=" + rate +
                ", advanced_params='" + advanced_params + '\'' +
                ", bgmusic_local_location='" + bgmusic_local_location + '\'' +
                ", default_volume='" + default_volume + '\'' +
                ", default_pitch='" + default_pitch + '\'' +
                '}';
    }
}
