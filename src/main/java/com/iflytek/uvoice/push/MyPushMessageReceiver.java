/*
 * Receives pass-through messages from the Tencent XG push SDK and parses their JSON into a
 * PushMessage. It shows a notification only for enabled, supported messages, then logs a
 * "pushmsg_receive" event through SunflowerHelper. The register, tag, click, show and unregister
 * callbacks are empty. Taps and dismissals instead arrive through the broadcast PendingIntents
 * that PushMessage builds and PushMessageTransitReceiver receives. That receiver also calls
 * reportPushEvent, for its open and clear events.
 */
package com.iflytek.uvoice.push;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.StringUtil;
import com.iflytek.uvoice.helper.SunflowerHelper;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import java.util.HashMap;

public class MyPushMessageReceiver extends XGPushBaseReceiver{
    public static final String TAG = MyPushMessageReceiver.class.getSimpleName();

    /**
     * Builds the event attributes from the message's name, mt and type. With a null message the
     * event is still logged, only with an empty attribute map.
     */
    public static void reportPushEvent(Context context, String eventId, PushMessage message) {
        HashMap<String, String> attribute = new HashMap<String, String>();
        if(message != null) {
            attribute.put("title", message.name);
            attribute.put("mt", String.valueOf(message.mt));
            attribute.put("type", String.valueOf(message.type));
        }

        SunflowerHelper.logEvent(context, eventId, attribute);
    }
    @Override
    public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult result) {
    }

    @Override
    public void onSetTagResult(Context context, int errorCode, String tagName) {
    }

    @Override
    public void onDeleteTagResult(Context context, int errorCode, String tagName) {
    }


    @Override
    public void onNotifactionClickedResult(Context context,
                                           XGPushClickedResult message) {
    }
    @Override
    public void onNotifactionShowedResult(Context context,
                                          XGPushShowedResult message) {
    }

    @Override
    public void onUnregisterResult(Context context, int i) {

    }

    /**
     * 透传消息
     */
    @Override
    public void onTextMessage(Context context, XGPushTextMessage xgPushTextMessage) {
        String content = xgPushTextMessage.getContent();
        // Falls back to the custom content when the main content is blank, so a payload carried in
        // either field is handled.
        if(StringUtil.isBlank(content)) {
            content = xgPushTextMessage.getCustomContent();
        }

        Log.d(TAG, "onTextMessage: " + content);

        if(!TextUtils.isEmpty(content)) {
            try {
                JSONObject jsonObject = JSONObject.parseObject(content);
                if(jsonObject == null) {
                    return;
                }
                PushMessage pushMessage = new PushMessage(jsonObject);
                // Only messages with mt equal to 1 and a type from 0 to 7 pass; any other message
                // is dropped without a log.
                if(pushMessage.isSupportedType()) {
                    // The boolean result is ignored. With a blank message id the click intent is
                    // null, so nothing is shown, yet the receive event below is still reported.
                    NotificationHelper.showNotification(context, pushMessage.createClickIntent(context), pushMessage.createDismissIntent(context), pushMessage.name, pushMessage.alert);
                    reportPushEvent(context, "pushmsg_receive", pushMessage);
                }
            } catch (JSONException e) {
                // Malformed JSON is only printed, so a bad payload shows no notification and
                // reports nothing.
                e.printStackTrace();
            }
        }
    }
}
