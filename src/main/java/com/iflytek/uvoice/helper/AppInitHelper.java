/*
 * Passes the Application to CacheManager at startup, then reads and writes three kinds of cached
 * data through it: text segments, speaker works and text templates. Each kind uses its own key
 * prefix plus the caller's key. The getters return null when the entry is missing or holds an
 * object of another type, and the setters ignore null values.
 */
package com.iflytek.uvoice.helper;

import android.app.Application;

import com.iflytek.musicplayer.TtsSegment;
import com.iflytek.uvoice.http.result.SpeakerWorksQryResult;
import com.iflytek.uvoice.http.result.TextTemplatesRequestResult;

import java.util.ArrayList;

/**
 * 启动时的初始化，以及启动后各页面共用的缓存：文本分段结果、主播作品、文本模板
 */
public class AppInitHelper {

    public static void init(Application app) {
        CacheManager.init(app);
    }

    @SuppressWarnings("unchecked")
    public static ArrayList<TtsSegment> getLrcItems(String key) {
        // String.format writes a null key as "null", so a null key reads the same entry as
        // "lrc_items_null".
        Object obj = CacheManager.getCache(String.format("lrc_items_%s", key));
        // The instanceof test checks only for ArrayList; the element type is taken on trust, which
        // is why the unchecked warning is suppressed.
        return obj instanceof ArrayList ? (ArrayList<TtsSegment>) obj : null;
    }

    public static void saveLrcItems(ArrayList<TtsSegment> items, String key) {
        if (items != null) {
            // A null list is never stored, so an earlier entry under the same key stays in place.
            CacheManager.putCache(String.format("lrc_items_%s", key), items, false);
        }
    }

    public static SpeakerWorksQryResult getCachedWorks(String speakerNo) {
        Object obj = CacheManager.getCache(String.format("speaker_works_%s", speakerNo));
        // Any other type stored under this key gives null rather than a ClassCastException.
        return obj instanceof SpeakerWorksQryResult ? (SpeakerWorksQryResult) obj : null;
    }

    public static void cacheWorks(SpeakerWorksQryResult result, String speakerNo) {
        if (result != null) {
            CacheManager.putCache(String.format("speaker_works_%s", speakerNo), result, false);
        }
    }

    public static TextTemplatesRequestResult loadTextTemplates(String tagName) {
        Object obj = CacheManager.getCache(String.format("text_templates_%s", tagName));
        return obj instanceof TextTemplatesRequestResult ? (TextTemplatesRequestResult) obj : null;
    }

    public static void saveTextTemplates(TextTemplatesRequestResult result, String tagName) {
        if (result != null) {
            CacheManager.putCache(String.format("text_templates_%s", tagName), result, false);
        }
    }
}
