/*
 * Holds one background music track built from a JSON object and works out its local file and its
 * fade and volume settings. mType selects the storage scheme: an online track is cached in the
 * app's background-music directory under an MD5 of its name and URL, while a local track uses
 * mFilePath and is checked through mLocalSrcPath. The fade and volume getters fall back to the
 * class constants when the stored value is zero or negative.
 */
package com.iflytek.domain.bean;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.system.AppPathManager;
import com.iflytek.common.util.FileUtil;
import com.iflytek.common.util.Md5Util;
import com.iflytek.common.util.NumberParser;

import java.io.File;
import java.io.Serializable;

/***
 * 配乐
 * 
 *
 */
public class BgMusic implements Serializable{

    // 配乐开头结尾淡入淡出时长ms,默认值: 开头2s结尾1s
    public static final long HEAD_FADETIME = 2000;
    public static final long END_FADETIME = 1000;
    // 配乐播放的音量 30%
    public static final float BGM_VOLUME = 0.3f;
    
    public static final int TYPE_LINE = 0;//线上配乐
    public static final int TYPE_LOCAL = 1;//本地配乐
    /**
     * Defaults to 0, which is TYPE_LINE, so an instance built from JSON is treated as an online
     * track unless mType is set afterwards.
     */
    public int mType;
    
	public static final int ANIM_HIDE = 0;
	public static final int ANIM_SHOW = 1;
	/**
	 * Starts at -1, which is neither ANIM_HIDE nor ANIM_SHOW.
	 */
	public int mShowPlayAnim = -1;//播放动画
	
	public String music_id; //音乐唯一标识 id
    public String music_name; //音乐名称 name
    public String audio_url; //音乐url ul
    public int audio_duration; //音乐时长，单位ms dr
    public String img_url; //音乐图片url
    public String used_times; //访问量
    public long head_fade_down_duration; //片头混音音乐淡出时长
    public long end_fade_down_duration; //片尾混音音乐淡出时长
    public int head_fade_start_percent; //片头多长百分比后开始淡出
    public int bgmusic_fade_dest_percent; //混音的配乐音量百分比
    public String ext_field; //扩展字段
    public String author; // 作者
    public long mSize;
    public int damping_percent = 30;    // 默认配乐的衰减到30%

    public String mSinger;

    public String mPcmPath;
    
    public String mFilePath;
    public String mLocalSrcPath;//本地配乐原路径
    
    public BgMusic() {
    }
    public String getMusicId() {
    	return music_id;
    }
    
    public String getFilePath() {
    	// No separator is inserted between directory and name, so the online path relies on
    	// getBgMusicDir ending with one; a local track returns mFilePath unchanged.
    	return mType == TYPE_LINE ? getFileDir()+getFileName() : mFilePath;
    }
    public String getFileDir(){
        return AppPathManager.getInstance().getBgMusicDir();
    }
    
    public String getFileName() {
    	// Hashing music_name plus audio_url gives a stable file name per track, so the same name
    	// and URL map to the same cached file. For a local track, a null mFilePath makes new File
    	// throw NullPointerException.
    	return mType == TYPE_LINE ? Md5Util.md5(music_name+audio_url) : new File(mFilePath).getName();
    }
    
    public boolean isDownload(){
    	// A local track counts as downloaded when its original source file exists, not when
    	// mFilePath exists.
    	return mType == TYPE_LOCAL ? FileUtil.exists(mLocalSrcPath) : FileUtil.exists(getFilePath());
    }
    
    public BgMusic(JSONObject obj) {
    	// Keys missing from the JSON leave Java defaults in place, and damping_percent keeps its
    	// initial 30.
    	this();
        if(obj.containsKey("music_id"))
            music_id = obj.getString("music_id");
        if(obj.containsKey("music_name"))
            music_name = obj.getString("music_name");
        if(obj.containsKey("audio_url"))
            audio_url = obj.getString("audio_url");
        if(obj.containsKey("audio_duration"))
            audio_duration = NumberParser.parseInt(obj.getString("audio_duration"));
        if(obj.containsKey("img_url"))
            img_url = obj.getString("img_url");
        if(obj.containsKey("used_times"))
            used_times = obj.getString("used_times");
        if(obj.containsKey("head_fade_down_duration"))
            head_fade_down_duration = NumberParser.parseLong(obj.getString("head_fade_down_duration"));
        if(obj.containsKey("end_fade_down_duration"))
            end_fade_down_duration = NumberParser.parseLong(obj.getString("end_fade_down_duration"));
        if(obj.containsKey("head_fade_start_percent"))
            head_fade_start_percent = NumberParser.parseInt(obj.getString("head_fade_start_percent"));
        if(obj.containsKey("bgmusic_fade_dest_percent"))
            bgmusic_fade_dest_percent = NumberParser.parseInt(obj.getString("bgmusic_fade_dest_percent"));
        if(obj.containsKey("ext_field"))
            ext_field = obj.getString("ext_field");
        if(obj.containsKey("author"))
            author = obj.getString("author");
        if(obj.containsKey("damping_percent"))
            damping_percent = obj.getInteger("damping_percent");
        
    }
    
    public long getBgMHeaderTime(){
        // A missing or non-positive value falls back to the constant: 0 gives 2000 ms, while 1500
        // gives 1500; getBgMEndTime works the same way with 1000.
        return head_fade_down_duration<=0?HEAD_FADETIME:head_fade_down_duration;
    }
    
    public long getBgMEndTime(){
        return end_fade_down_duration<=0?END_FADETIME:end_fade_down_duration;
    }
    
    public float getBgMVolume(){
        // Multiplying by 1.0f first forces float division: 45 gives 0.45, whereas 45/100 in ints
        // would be 0. A value of 0 or below falls back to 0.3.
        return bgmusic_fade_dest_percent<=0?BGM_VOLUME:1.0f*bgmusic_fade_dest_percent/100;
    }
    
}
