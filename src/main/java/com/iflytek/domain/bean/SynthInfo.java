/*
 * Carries one TTS synthesis job: speaker, text, rate, volume, pitch, background music, and the
 * temporary and output file paths used while mixing. The copy constructor carries over only the
 * user-chosen parameters, leaving every path, volume and label at its default. isSame compares a
 * subset of those parameters. The RATE_ limits are static and not final, so an assignment anywhere
 * changes them for every instance in the process.
 */
package com.iflytek.domain.bean;

import java.io.Serializable;

/**
 * TTS合成参数
 */
public class SynthInfo implements Serializable {
    /** 延时 0.5秒. */
    public static final String DD_HALFSECD = "[dd500]";
    /** 延时 1秒. */
    public static final String DD_SECD = "[dd1000]";
    /** 延时 2秒. */
    public static final String DD_TWOSECD = "[dd2000]";
    /** 停顿 0.5秒. */
    public static final String P_HALFSECD = "[p500]";
    /** 停顿 1秒. */
    public static final String P_SECD = "[p1000]";
    /** 停顿 2秒. */
    public static final String P_TWOSECD = "[p2000]";

    /** 显示停顿 0.5秒. */
    public static final String TEXT_HALFSECD = "[0.5秒]";
    /** 显示停顿 1秒. */
    public static final String TEXT_SECD = "[1秒]";
    /** 显示停顿 2秒. */
    public static final String TEXT_TWOSECD = "[2秒]";
    /**
     * tts语速 =0
     */
    public static final int RATE_0 = 0;
    /** tts语速下限. */
    public static int RATE__500 = -200;
    /** tts语速上限. */
    public static int RATE_500 = 200;

    /** 合成引擎类型. */
    public String engineType;
    /** 主播编号. */
    public String speaker_no;
    /** 合成文案. */
    public String speaking_text;
    /** TTS资源路径. */
    public String ttsResPath;
    /** 背景音乐编号. */
    public String bgmusic_no;
    /** 背景音乐. */
    public String mBgMusicUrl;
    /** 合成速度. */
    public String speaking_rate;
    /** 合成音量. */
    public String speaking_volumn;
    /** 背景音乐名称. */
    public String bgmusic_name;
    /** 默认作品名称. */
    public String defaultWorkName;
    /**
     * Display data copied along with the parameters. isSame does not compare it.
     */
    public String speaker_name;
    public String speaker_img_url;
    /** 引擎发音人名称. */
    public String speaker_mscname;
    /** 是否VIP发音人. */
    public int speaker_vip;
    /** 音调. */
    public int default_pitch;
    /**
     * 混音之后的地址
     */
    public String outputUrl;
    /**
     * 作品来源类型
     */
    public int mFromType;
    /**
     * 合成方式
     */
    public int mSynthType;
    /**
     * Sample fields are not copied by the copy constructor.
     */
    public String mSampleId;
    public String mSampleName;

    /** 背景音乐结束时间（毫秒数）. */
    public long mBgMEndTime;
    /** 背景音乐头部时间（毫秒数）. */
    public long mBgMHeaderTime;
    /** 背景音乐合成混音文件Url. */
    public String bgMusicOutputUrl;
    /** 合成最终输出路径地址. */
    public String cacheOutPutPath;
    /** 缓存文件路径. */
    public String cacheFilePath;
    /** tts缓存地址. */
    public String mTTSMp3Path;
    /**
     * PCM counterpart of the TTS MP3 path. Like every path field, it is left null in a copy.
     */
    public String mTTSPcmPath;
    /** 背景音乐Mp3地址. */
    public String mBgMMp3Path;
    /**
     * PCM counterpart of the background music MP3 path. It is not copied.
     */
    public String mBgMPcmPath;
    /** 混音输出合成mix地址. */
    public String cacheMixPath;
    /**
     * Both volumes are floats that start at 0 and are not carried into a copy.
     */
    public float mBgMVolume;
    public float mFgMVolume;
    /** 引擎语速范围. */
    public static int RATE_MSC_MIN = 30;
    /**
     * RATE_MSC_MIN and RATE_MSC_MAX, 30 and 70, are mutable statics that are shared process-wide.
     */
    public static int RATE_MSC_MAX = 70;

    /**
     * The label is not copied and not compared in isSame.
     */
    public Label mSpeakerLabel;

    /**
     * Every field stays null or 0 until assigned.
     */
    public SynthInfo() {
    }

    /**复制合成参数**/
    public SynthInfo(SynthInfo oldSynthInfo) {
        // Copies exactly twelve fields, and because the copied fields are Strings and ints, the
        // copy shares no mutable state with the source. A null argument throws
        // NullPointerException.
        this.speaker_no = oldSynthInfo.speaker_no;
        this.speaking_text = oldSynthInfo.speaking_text;
        this.bgmusic_no = oldSynthInfo.bgmusic_no;
        this.speaking_rate = oldSynthInfo.speaking_rate;
        this.speaking_volumn = oldSynthInfo.speaking_volumn;
        this.bgmusic_name = oldSynthInfo.bgmusic_name;
        this.speaker_name = oldSynthInfo.speaker_name;
        this.speaker_img_url = oldSynthInfo.speaker_img_url;
        this.speaker_mscname = oldSynthInfo.speaker_mscname;
        this.engineType = oldSynthInfo.engineType;
        this.speaker_vip = oldSynthInfo.speaker_vip;
        this.default_pitch = oldSynthInfo.default_pitch;
    }

    /**
     * Five strings are compared null-safely, with two nulls counting as equal, along with
     * speaker_vip and default_pitch. Speaker name, engine type, music name and all paths are
     * ignored. Rate "50" against "60" with everything else equal gives false. A null argument
     * gives false.
     */
    public boolean isSame(SynthInfo info) {
        boolean match = false;
        if (info != null) {
        if (		(((speaker_no != null) && (speaker_no.equals(info.speaker_no))) || (speaker_no == null && info.speaker_no == null)) &&
                (((speaking_text != null) && (speaking_text.equals(info.speaking_text))) || (speaking_text == null && info.speaking_text == null)) &&
                (((speaking_rate != null) && speaking_rate.equals(info.speaking_rate)) || (speaking_rate == null && info.speaking_rate == null)) &&
                (((bgmusic_no != null) && bgmusic_no.equals(info.bgmusic_no)) || (bgmusic_no == null && info.bgmusic_no == null)) &&
                (((speaking_volumn != null) && speaking_volumn.equals(info.speaking_volumn)) || (speaking_volumn == null && info.speaking_volumn == null)) &&
                        (speaker_vip == info.speaker_vip && default_pitch == info.default_pitch)) {
            // Only reached when all seven comparisons hold.
            match = true;
        }
        }
        return match;
    }
}
