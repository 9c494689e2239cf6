/*
 * Serves as a serializable base for works in which every getter returns a neutral default (null,
 * 0, -1 or false) and every setter ignores its argument. Code can therefore query any work through
 * this type and get a harmless value for data that a given work does not carry. The TYPE_
 * constants are the codes a work's getType is meant to report.
 */
package com.iflytek.domain.bean;

import java.io.Serializable;
import java.util.ArrayList;

/***
 * 
 * 作品基类
 * 
 *
 */
public class BaseWorks implements Serializable{

    
    public static final int TYPE_SAMPLE = 1;//作品Demo
    public static final int TYPE_USER = 2;//用户作品
    public static final int TYPE_VIDEO = 3;//视频模板
    public static final int TYPE_ANCHOR = 4;//主播种草机
    
    /**
     * Public flag that starts true; nothing in this class reads or changes it.
     */
    public boolean mHasInfo = true;

    public String getWorksId() {
        return null;
    }

    public String getAudioUrl() {
        return null;
    }

    public String getVidioUrl() {
        return null;
    }

    public String getWorksName() {
        return null;
    }
    
    public String getBgMusicName() {
        return null;
    }

    public String getWorksText() {
        return null;
    }

    //判断含有分段播报文字，显示分段播报文字，否则显示作品全文
    public String getDisplayWorksText() {
        return null;
    }

    public String getSpeakerName(){
        return null;
    }

    public String getImgUrl() {
        return null;
    }

    public String getSpeakerImgUrl() {
        return null;
    }

    public String getSpeakerNo() {
        return null;
    }

    public String getBgMusicNo() {
        return null;
    }

    public String getBgMusicAudioUrl() {
        return null;
    }

    /**
     * -1 matches none of the TYPE_ constants, so it marks a work of unknown type.
     */
    public int getType() {
        return -1;
    }

    public boolean hasMultiSpeaker() {
        return false;
    }

    // 作品多播音人列表
    public ArrayList<SpeakerSimple> getSpeaker_group() {
        return null;
    }

    /**
     * Returns 0 to agree with the null list from getSpeaker_group; textPortionSize does the same
     * for getTextPortion.
     */
    public int speakerSimpleSize() {
        return 0;
    }
    // 作品分段播报列表
    public int textPortionSize() {
        return 0;
    }
    public ArrayList<WorksTextPortion> getTextPortion() {
        return null;
    }
    //发音人显示价格
    public int getSpeakerRate() {
        return 0;
    }
    public int getPayAmount() {
        return 0;
    }
    //增值
    public int getSpeakerVip() {
        return 0;
    }
    public void setSpeakerVip(int val) {

    }
    //彩铃
    public int getIsRing() {
        return 0;
    }
    public void setIsRing(int val) {

    }
    /**
     * Unlike the other int getters, which default to 0, the scene number defaults to -1.
     */
    public int getSceneNo() {
        return -1;
    }
    public void setSceneNo(int val) {

    }
    //全文区分种草机
    public int getWorksType() {
        return 0;
    }
    public void setWorksType(int val) {

    }
}
