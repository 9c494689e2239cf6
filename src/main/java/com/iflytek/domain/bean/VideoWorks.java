/*
 * Represents a user's synthesized video work, exposing its synthesis state, the BaseWorks
 * accessors and small display helpers. There is no JSON constructor, so other code assigns the
 * public fields. synth_status is compared against the four SYNTH_STATUS constants by the is…
 * checks. materials holds a JSON array as text, which getMaterialText parses on each call.
 */
package com.iflytek.domain.bean;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.StringUtil;

import java.util.List;

public class VideoWorks extends BaseWorks {

    /*合成未开始*/
    public static final int SYNTH_STATUS_NOSTART = -1;
    /*合成中*/
    public static final int SYNTH_STATUS_ING = 0;
    /*合成成功*/
    public static final int SYNTH_STATUS_SUCCUESS = 1;
    /*合成失败*/
    public static final int SYNTH_STATUS_ERROR = 2;
    /*作品id*/
    public String id;
    /*用户id*/
    public String user_id;
    /*作品名称*/
    public String name;
    /*视频地址*/
    public String video_url;
    /*封面地址*/
    public String thumb_url;
    /*发音人编号*/
    public String speaker_no;
    /*发音人名称*/
    public String speaker_name;
    /*视频总时长，单位：ms*/
    public long video_duration;
    /*音乐ID*/
    public String bgmusic_id;
    /*使用的模版信息id*/
    public String template_id;
    /*配置的多发音人素材列表*/
    public String materials;
    /*合成视频的分辨率*/
    public String resolution;
    /*合成状态 -1:合成未开始; 0:合成中; 1:合成成功; 2:合成失败*/
    public int synth_status;
    /*视频作品描述*/
    public String description;
    /*扩展信息*/
    public String ext_field;
    /*预估合成剩余时长，单位：毫秒*/
    public long synth_duration_left;
    /*是否通过敏感词 0 否, 1是*/
    public int sensitive_checked;
    /*命中敏感词个数*/
    public int sensitive_exist;
    /*敏感词内容列表*/
    public String sensitive_words;
    /*命中敏感词内容和位置信息列表*/
    public String sensitive_words_detail;
    /*敏感词分级，11：无错，12：文字敏感词，22：文字敏感词只能使用干音，31图形敏感不能通过*/
    public int sensitive_level;
    /*闲时合成 1是 0否*/
    public int idle_synth;

    /**
     * Not read by any method here.
     */
    public long created_at;

    public String order_id;
    //视频本地存储路径
    public String mLocalPath;

    /**
     * UI selection flag, with no effect on the other methods shown.
     */
    public boolean mSelectDelete;//在删除模式下的时候被选中的

    public boolean isSynthSuccess() {
        return SYNTH_STATUS_SUCCUESS == synth_status;
    }

    public boolean isSynthNoStart() {
        return SYNTH_STATUS_NOSTART == synth_status;
    }

    public boolean isSynthing() {
        return synth_status == SYNTH_STATUS_ING;
    }

    public boolean isSynthError() {
        return SYNTH_STATUS_ERROR == synth_status;
    }

    @Override
    public String getWorksName() {
        return name;
    }

    @Override
    public String getImgUrl() {
        return thumb_url;
    }

    @Override
    public int getType() {
        // The type code for video works; Works returns 1 from the same method.
        return 3;
    }

    @Override
    public String getVidioUrl() {
        return video_url;
    }

    public int durToSecond() {
        // Truncates rather than rounds, e.g. 2500 ms gives 2.
        return (int) (synth_duration_left / 1000);
    }

    public String getMaterialText() {
        // Collects the non-blank destinate values of type-3 entries, each followed by a comma,
        // e.g. "a,b,". When parseArray yields null, or no entry matches, the result is the empty
        // string. Integer.parseInt throws NumberFormatException if a type value is not an integer.
        String ret = "";
        JSONArray array = JSONArray.parseArray(materials);
        if (array != null) {
            for (JSONObject jsonObject : (List<JSONObject>) (Object) array) {
                if (jsonObject.containsKey("type")) {
                    int type = Integer.parseInt(jsonObject.getString("type"));
                    if (type == 3) {
                        String destinate = jsonObject.getString("destinate");
                        if (StringUtil.isNotBlank(destinate)) {
                            ret = ret + destinate + ",";
                        }
                    }
                }
            }
        }
        return ret;
    }

    public boolean noSensitive() {
        // Only an exact count of zero hit words counts as clean; sensitive_level and
        // sensitive_checked are not consulted.
        return sensitive_exist == 0;
    }

    /**
     * 视频时长是否不超过10秒
     */
    public boolean isWxVideo() {
        // The bound is inclusive: exactly 10000 ms qualifies, while 10001 ms does not.
        return video_duration <= 10 * 1000;
    }
}
