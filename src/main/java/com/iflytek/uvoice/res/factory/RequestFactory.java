/*
 * Builds requests for saving drafts, generating pay orders and starting synthesis. It also reads
 * one help flag from SharedPreferences. Each call creates a new request object around the caller's
 * listener, and the stored context is used only to start requests and open preferences.
 */
package com.iflytek.uvoice.res.factory;

import android.content.Context;

import com.iflytek.common.util.PrefsUtil;
import com.iflytek.common.util.UuidGenerator;
import com.iflytek.domain.config.AppConfigManager;
import com.iflytek.domain.bean.PayOrderSpeaker;
import com.iflytek.domain.bean.SynthInfo;
import com.iflytek.http.core.RequestListener;
import com.iflytek.uvoice.http.recharge.PayOrderGenRequest;
import com.iflytek.uvoice.http.request.SynthRequest;
import com.iflytek.uvoice.http.request2.UserDraftsSaveRequest;

import java.util.ArrayList;

/**
 * 请求工厂
 */
public class RequestFactory {

    /**
     * Every request built here is started with it before it is returned, except the pay order
     * request, which its caller starts.
     */
    private Context context;

    public RequestFactory(Context context) {
        this.context = context;
    }

    /**
     * 草稿保存请求
     */
    public UserDraftsSaveRequest createTextRequest(RequestListener callback, String draftTitle,
                                                   String text, String speakerId, int
                                                           bgId, int sceneId, int draftId) {
        // Arguments go to the draft save request in the same order they arrive.
        UserDraftsSaveRequest request = new UserDraftsSaveRequest(callback, draftTitle,
                text, speakerId, bgId, sceneId, draftId);
        request.start(context);
        return request;
    }

    public PayOrderGenRequest createSpeakerRequest(RequestListener callback, String orderName,
                                                   String resId, int orderType, ArrayList<PayOrderSpeaker> items,
                                                   int speaker, int bgid) {
        // A fresh id from UuidGenerator is put in on every call, so two calls with the same
        // arguments still give two distinct orders.
        PayOrderGenRequest request = new PayOrderGenRequest(callback, orderName,
                resId, UuidGenerator.generate(),
                orderType, items, speaker, bgid);
        return request;
    }

    /**
     * 发送合成请求
     *
     * @param list 合成item列表
     */
    public SynthRequest createSynthRequest(RequestListener callback,
                                                  ArrayList<SynthInfo> list, int vip, String resId, String plateform,
                                                  boolean isFreeSpeaker, int thirdType) {
        // The app config value from AppConfigManager is read at call time and added between the
        // resource id and the platform.
        SynthRequest synthRequest = new SynthRequest(callback, list, vip, resId,
                AppConfigManager.getInstance().getConfigValue(), plateform, isFreeSpeaker, thirdType);
        synthRequest.start(context);
        return synthRequest;
    }

    /**
     * 进阶提示是否需要显示
     * @return true:需要显示（默认）
     * false:不再显示
     */
    public boolean isAdvanceHelpShown() {
        // Uses the same "common_sp_name" preferences as the create-help flag; the default of true
        // means the hint shows until false is stored under "advance_help".
        return PrefsUtil.getPrefs(context, "common_sp_name").getBoolean("advance_help", true);
    }

}
