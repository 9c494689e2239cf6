/*
 * Holds the app's base configuration fields from the server, including a nested VipLimit value
 * kept in ext5_field. A few methods interpret the raw values. supportUVoice reads ext2_field, and
 * the three local-music getters fall back to class constants when the stored value is not
 * positive.
 */
package com.iflytek.uvoice.http.result.config;

import com.iflytek.common.util.StringUtil;
import com.iflytek.domain.network.BaseResponse;

import java.io.Serializable;

public class AppBaseConfigResult extends BaseResponse {
    public static class VipLimit implements Serializable{
        public int free_limit;
        public int xfad;
    }

    /**
     * These are fallbacks used by the local-music getters below when the stored value is 0 or
     * negative.
     */
    public static final int LOCMUSIC_DURATION_MIN = 20;
    public static final int LOCMUSIC_SIZE_MIN = 100;
    public static final int LOCMUSIC_SIZE_MAX = 20;
    public static final int SYNTH_DEFAULT_MAXLEN = 20000;

    public String[] splash_pics; //广告图片url
    public String ext2_field;    //机型过滤
    public String wmurl;	        /**合成水印*/
    public float wmvolume;	        /**合成水印音量*/
    public String shops_url;        /**商店 review数据的url*/
    public String shops_id;         /**商店id*/
    public String help_url;         /**常见问题的url*/
    public int   version_num;       /**版本号*/
    public int   synth_fast_rate;   /**合成最大语速*/
    public int   synth_slow_rate;   /**合成最小语速*/
    public String qq;               /**uvoice的QQ群*/
    public String weixin_account;   /**uvoice的公众号*/
    public String website;          /**uvoice官网*/
    public String contact_url;      /**uvoice联系我们*/
    public String agreement_url;    /**uvoice会员协议*/
    public String oss_ACCESS_KEY;     /**阿里云的普通存储key*/
    public String oss_ACCESS_SECRET;  /**阿里云的普通存储SECRET*/
    public String oss_OSS_FILE_URL_PREFIX;
    public String oss_END_POINT_INTERNET;
    public String oss_BUCKET_NAME;
    /**
     * Starts at SYNTH_DEFAULT_MAXLEN, so it is 20000 unless a parsed value replaces it.
     */
    public int temp_worsk_synth_max_len = SYNTH_DEFAULT_MAXLEN; /**试听合成文本最大长度*/
    public int locmusic_duration_min;  /**本地音乐库 音频 时长下限*/
    public int locmusic_size_min;      /**本地音乐库 音频 大小下限*/
    public int locmusic_size_max;      /**本地音乐库 音频 大小上限*/
    public String speaker_real_tip;    /**真人发音断句提醒*/
    public String speaker_synth_tip;    /**合成发音断句提醒*/
    public VipLimit ext5_field;

    public boolean supportUVoice(){
        // Returns true for a blank value or "0". Any other non-blank value, such as "1", returns
        // false.
        return StringUtil.isBlank(ext2_field) || "0".equals(ext2_field);
    }

    public int getLocmusic_duration_min() {
        // Example: a stored 0 or -5 yields 20, while 30 is returned as is.
        return locmusic_duration_min > 0 ? locmusic_duration_min : LOCMUSIC_DURATION_MIN;
    }

    public int getLocmusic_size_min() {
        // Same pattern: a positive stored value wins, otherwise 100 is returned.
        return locmusic_size_min > 0 ? locmusic_size_min : LOCMUSIC_SIZE_MIN;
    }

    public int getLocmusic_size_max() {
        // Same pattern: a positive stored value wins, otherwise 20 is returned.
        return locmusic_size_max > 0 ? locmusic_size_max : LOCMUSIC_SIZE_MAX;
    }
}
