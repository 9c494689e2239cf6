/*
 * Reads membership flags and checks the speaker type, with the member center screen opened from
 * any context. A flag counts as set only when it equals 1, and any null object along the path
 * counts as not set.
 */
package com.iflytek.uvoice.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.iflytek.domain.bean.BaseWorks;
import com.iflytek.domain.bean.Speaker;
import com.iflytek.uvoice.http.result.UserVipInfoRequestResult;
import com.iflytek.uvoice.user.VipCenterActivity;

/**
 * 主播与会员：会员主播（会员免费使用）、当前用户是否会员、打开会员中心
 */
public class SpeakerHelper {

    /** 会员免费的主播 */
    public static boolean isVip(Speaker speaker) {
        return speaker != null && speaker.is_vip == 1;
    }

    /** 作品所用的主播是会员免费的主播 */
    public static boolean isVip(BaseWorks works) {
        return works != null && works.getSpeakerVip() == 1;
    }

    /** 会员信息查询结果：当前用户是会员 */
    public static boolean isVip(UserVipInfoRequestResult result) {
        return result != null && result.vipUser != null && result.vipUser.is_vip == 1;
    }

    public static boolean isVirtualAnchor(Speaker speaker) {
        return speaker != null && speaker.speaker_type == Speaker.SPEAKERTYPE_VIRTUAL;
    }

    /** 打开会员中心 */
    public static void open(Context context) {
        Intent intent = new Intent(context, VipCenterActivity.class);
        // Starting an activity from a non-activity context, such as the application, needs the new
        // task flag, so the flag is added only when the context is not an Activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
