/*
 * Models one push message, which moves through three steps. The JSON constructor fills the fields,
 * and isSupportedType gates display. createClickIntent and createDismissIntent wrap the whole
 * object in broadcasts for PushMessageTransitReceiver. After a tap, createTargetIntent picks the
 * screen to open from type. Being Serializable lets the instance itself travel in the "msg" intent
 * extra.
 */
package com.iflytek.uvoice.push;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.uvoice.common.log.Logger;
import com.iflytek.common.util.NumberParser;
import com.iflytek.common.util.StringUtil;
import com.iflytek.domain.bean.Prog;
import com.iflytek.domain.bean.Speaker;
import com.iflytek.domain.bean.VideoTemplate;
import com.iflytek.domain.bean.Works;
import com.iflytek.uvoice.create.video.VideoDetailActivity;
import com.iflytek.uvoice.res.CommonH5Activity;
import com.iflytek.uvoice.res.SampleActivity;
import com.iflytek.uvoice.res.SampleSoundWorksPlayActivity;
import com.iflytek.uvoice.res.MatrixVirtualAnchorDetailActivity;
import com.iflytek.uvoice.user.MatrixRechargeActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Random;

public class PushMessage implements Serializable {
    /**
     * Read from "id". It must be non-blank for either pending intent to be built, and when numeric
     * it also becomes the request code.
     */
    public String messageId;
    public String name;
    public String alert;
    public String resourceId;
    /**
     * Read from "mt"; only the value 1 counts as enabled.
     */
    public int mt;
    /**
     * Read from "type"; it selects the target screen in createTargetIntent.
     */
    public int type;
    public String url;
    public int specialType;

    public PushMessage() {
    }

    /**
     * Each field is set only when its key is present, so absent keys leave null strings and zero
     * ints. Numeric fields are read as strings and converted by NumberParser.
     */
    public PushMessage(JSONObject jsonObject) {
        if(jsonObject.containsKey("id")) {
            messageId = jsonObject.getString("id");
        }
        if(jsonObject.containsKey("mt")) {
            mt = NumberParser.parseInt(jsonObject.getString("mt"));
        }
        if(jsonObject.containsKey("type")) {
            type = NumberParser.parseInt(jsonObject.getString("type"));
        }
        if(jsonObject.containsKey("alert")) {
            alert = jsonObject.getString("alert");
        }
        if(jsonObject.containsKey("name")) {
            name = jsonObject.getString("name");
        }
        if(jsonObject.containsKey("rid")) {
            resourceId = jsonObject.getString("rid");
        }
        if(jsonObject.containsKey("url")) {
            url = jsonObject.getString("url");
        }

        if(jsonObject.containsKey("spe_t")) {
            specialType = NumberParser.parseInt(jsonObject.getString("spe_t"));
        }
    }

    /**
     * Type 0 passes this check, but createTargetIntent has no case for it. Such a notification is
     * shown, yet tapping it opens no target screen.
     */
    public boolean isSupportedType() {
        return isEnabled() && (type == 0 ||
                        type == 1 ||
                        type == 4 ||
                        type == 5 ||
                        type == 3 ||
                        type == 2 ||
                        type == 6 ||
                        type == 7
        );
    }

    public boolean isEnabled() {
        return mt == 1;
    }


    /**
     * Returns null when the id is blank or the type is unsupported. NotificationHelper then posts
     * nothing.
     */
    public PendingIntent createClickIntent(Context context) {
        PendingIntent pendingIntent = null;
        if(StringUtil.isBlank(messageId)) {
            Logger.debug("pushlog", "消息的ID为空，直接忽略");
        } else if(isSupportedType()) {
            Intent intent = new Intent("com.iflytek.uvoice.pushservice.action.notification.CLICK");
            intent.setPackage(context.getPackageName());
            intent.putExtra("msg", this);
            // FLAG_UPDATE_CURRENT overwrites the extras of an existing pending intent with the
            // same request code, so the newest message wins. FLAG_IMMUTABLE stops the receiving
            // side from altering the intent.
            pendingIntent = PendingIntent.getBroadcast(context, getRequestCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        } else {
            Logger.debug("pushlog", "不支持的类型2");
        }
        return pendingIntent;
    }


    /**
     * Runs the same checks as the click intent but uses the DELETE action. It shares the request
     * code, and the differing action keeps the two pending intents distinct.
     */
    public PendingIntent createDismissIntent(Context context) {
        PendingIntent pendingIntent = null;
        if(StringUtil.isBlank(messageId)) {
            Logger.debug("pushlog", "消息的ID为空，直接忽略");
        } else if(isSupportedType()) {
            Intent intent = new Intent("com.iflytek.uvoice.pushservice.action.notification.DELETE");
            intent.setPackage(context.getPackageName());
            intent.putExtra("msg", this);
            pendingIntent = PendingIntent.getBroadcast(context, getRequestCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        } else {
            Logger.debug("pushlog", "不支持的类型3");
        }
        return pendingIntent;
    }


    /**
     * A numeric id maps directly, so "1024" gives 1024. A null id, or a non-numeric one such as
     * "abc" whose parse throws, gets a random value from 0 to 9998 instead.
     */
    public int getRequestCode() {
        int requestCode;
        try {
            if(messageId != null) {
                requestCode = Integer.parseInt(messageId);
            } else {
                requestCode = (new Random()).nextInt(9999);
            }
        } catch (Exception e) {
            requestCode = (new Random()).nextInt(9999);
        }
        return requestCode;
    }

    /**
     * Maps type to an activity intent. Types without a case return null. Types 1, 2, 4, 6 and 7
     * also return null when their resourceId, or url for type 4, is blank.
     */
    public Intent createTargetIntent(Context context) {
        Intent targetIntent = null;

        switch (type) {
            case 5:
                targetIntent = new Intent(context, MatrixRechargeActivity.class);
                // FLAG_ACTIVITY_NEW_TASK is set on every target because the intent is started from
                // a receiver context, not an activity.
                targetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                break;
            // Unlike the other resource-based cases, this one is not gated on a non-blank
            // resourceId.
            case 3:
                targetIntent = new Intent(context, SampleActivity.class);
                Prog prog = new Prog();
                prog.prog_id = resourceId;
                prog.prog_name = name;
                targetIntent.putExtra("prog", prog);
                targetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                break;
            case 2:

                Works works;

                if(StringUtil.isNotBlank(resourceId)) {
                    works = new Works();
                    works.works_id = resourceId;

                    works.mHasInfo = false;

                    targetIntent = new Intent(context, SampleSoundWorksPlayActivity.class);
                    targetIntent.putExtra("works", works);
                    targetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                break;
            // The speaker screen takes a one-element list and a starting index of 0.
            case 1:
                if(StringUtil.isNotBlank(resourceId)) {
                    ArrayList<Speaker> speakers = new ArrayList<>();
                    Speaker speaker = new Speaker();
                    speaker.speaker_no = resourceId;
                    speakers.add(speaker);

                    targetIntent = new Intent(context, MatrixVirtualAnchorDetailActivity.class);
                    targetIntent.putExtra("speakers", speakers);
                    targetIntent.putExtra("index", 0);
                    targetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                break;
            case 4:
                if(StringUtil.isNotBlank(url)) {
                    targetIntent = new Intent(context, CommonH5Activity.class);
                    targetIntent.putExtra("link_url", url);
                    targetIntent.putExtra("title", name);
                    targetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }

                break;
            case 6:
                VideoTemplate videoTemplate;
                if(StringUtil.isNotBlank(resourceId)) {
                    videoTemplate = new VideoTemplate();
                    videoTemplate.id = resourceId;
                    // Types 6 and 7 open the same screen and differ only in template_type, "0"
                    // here and "1" below.
                    videoTemplate.template_type = "0";
                    targetIntent = new Intent(context, VideoDetailActivity.class);
                    targetIntent.putExtra("video_template", videoTemplate);
                    targetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                break;
            case 7:
                if(StringUtil.isNotBlank(resourceId)) {
                    videoTemplate = new VideoTemplate();
                    videoTemplate.id = resourceId;
                    videoTemplate.template_type = "1";
                    targetIntent = new Intent(context, VideoDetailActivity.class);
                    targetIntent.putExtra("video_template", videoTemplate);
                    targetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                break;
        }
        return targetIntent;
    }
}
