/*
 * Builds network requests, starts each one at once with the stored context, and returns it so the
 * caller can keep a handle. It also reads and writes flags in SharedPreferences. The request
 * methods are independent and share no state beyond the context. The help flag lives in
 * "common_sp_name" under "create_help" and defaults to true until dismissCreateHelp writes false.
 */
package com.iflytek.uvoice.res.factory;

import android.content.Context;
import android.content.SharedPreferences;

import com.iflytek.common.util.PrefsUtil;
import com.iflytek.http.core.RequestListener;
import com.iflytek.uvoice.http.request.FreeWorksQueryRequest;
import com.iflytek.uvoice.http.request.SceneQryRequest;
import com.iflytek.uvoice.http.request.SpeakerPriceListRequest;
import com.iflytek.uvoice.http.request.SpeakerQryRequest;
import com.iflytek.uvoice.http.request.TextSegmentRequest;
import com.iflytek.uvoice.http.request.VipInfoRequest;
import com.iflytek.uvoice.http.request.config.ServerConfigRequest;
import com.iflytek.uvoice.http.request2.UserDraftsDelRequest;
import com.iflytek.uvoice.http.request2.UserDraftsSaveRequest;

import java.util.ArrayList;

/**
 * 请求工厂
 */
public class AudioRequestFactory {

    /**
     * Every request built here is started with it before it is returned, so callers only keep it
     * to cancel it.
     */
    private Context context;

    public AudioRequestFactory(Context context) {
        this.context = context;
    }

    /**
     * Builds a VipInfoRequest that reports only to the callback.
     */
    public VipInfoRequest createWorksRequest(RequestListener callback) {
        VipInfoRequest request = new VipInfoRequest(callback);
        request.start(context);
        return request;
    }

    /**
     * Builds a FreeWorksQueryRequest that reports only to the callback.
     */
    public FreeWorksQueryRequest createUserRequest(RequestListener callback) {
        FreeWorksQueryRequest request = new FreeWorksQueryRequest(callback);
        request.start(context);
        return request;
    }

    /**
     * The refresh type is passed on to the scene query unchanged.
     */
    public SceneQryRequest createPageRequest(RequestListener callback, int freshType) {
        SceneQryRequest request = new SceneQryRequest(callback, freshType);
        request.start(context);
        return request;
    }

    /**
     * Asks for the server config entry stored under the given key.
     */
    public ServerConfigRequest createTagRequest(RequestListener callback, String key) {
        ServerConfigRequest request = new ServerConfigRequest(callback, key);
        request.start(context);
        return request;
    }

    /**
     * The text is passed as the speaker query's argument.
     */
    public SpeakerQryRequest createSearchRequest(RequestListener callback, String text) {
        SpeakerQryRequest speakerQryRequest = new SpeakerQryRequest(callback, text);
        speakerQryRequest.start(context);
        return speakerQryRequest;
    }

    /**
     * Besides the tag, fixed values 20 and 0 are always passed, so callers cannot change them
     * here.
     */
    public SpeakerPriceListRequest createListRequest(RequestListener callback, String speakerTag) {
        SpeakerPriceListRequest request = new SpeakerPriceListRequest(callback,
                speakerTag, 20, 0);
        request.start(context);
        return request;
    }

    /**
     * The speaker tag is the text segment request's only argument.
     */
    public TextSegmentRequest createDetailRequest(RequestListener callback, String speakerTag) {
        TextSegmentRequest request = new TextSegmentRequest(callback, speakerTag);
        request.start(context);
        return request;
    }

    /**
     * Arguments are passed through in the same order to the draft save request.
     */
    public UserDraftsSaveRequest createAudioRequest(RequestListener callback, String title,
                                                    String detail, String speakerTag, int bgSfId,
                                                    int audioSource, int resId) {
        UserDraftsSaveRequest request = new UserDraftsSaveRequest(callback, title, detail, speakerTag, bgSfId, audioSource, resId);
        request.start(context);
        return request;
    }

    /**
     * The list of ids is passed as is to the draft delete request.
     */
    public UserDraftsDelRequest createBatchRequest(RequestListener callback, ArrayList<String> list) {
        UserDraftsDelRequest request = new UserDraftsDelRequest(callback, list);
        request.start(context);
        return request;
    }

    /**
     * 标记创作弹窗已显示
     */
    public void markCreateTipShown() {
        SharedPreferences preferences = PrefsUtil.getPrefs(context, "audio_create_tip");
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        preferences.edit().putBoolean("key_audiocreate_tip", false).apply();
    }

    /**
     * 创作帮助是否需要显示
     *
     * @return true 需要显示（默认）
     * false 不再显示
     */
    public boolean isCreateHelpShown() {
        // Returns true until dismissCreateHelp has stored false for this key.
        return PrefsUtil.getPrefs(context, "common_sp_name").getBoolean("create_help", true);
    }

    /**
     * 标记创作弹框已显示
     */
    public void dismissCreateHelp() {
        // After this, isCreateHelpShown returns false.
        PrefsUtil.getPrefs(context, "common_sp_name").edit().putBoolean("create_help", false).apply();
    }

}
