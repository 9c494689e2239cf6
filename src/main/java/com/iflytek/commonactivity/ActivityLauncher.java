/*
 * Starts an activity, either plainly or for a result. Each helper stores the finish animation id
 * in the intent extra "r_finish_anim_id" and then, unless the start animation id is -1, overrides
 * the pending transition with that enter animation and R.anim.ani_none as the exit animation. The
 * for-result pair differs only in calling startActivityForResult with the request code.
 */
package com.iflytek.commonactivity;

import android.app.Activity;
import android.content.Intent;

public abstract class ActivityLauncher {
    public static void startActivity(Activity context, Intent intent, int startAnimId, int finishAnimId) {
        startActivityWithFinishAnim(context, intent, startAnimId, finishAnimId, null);
    }

    public static void startActivityWithFinishAnim(Activity context, Intent intent, int startAnimId, int finishAnimId, String caller) {
        // The extra has to be set before startActivity, because the intent is handed over at that
        // call.
        intent.putExtra("r_finish_anim_id", finishAnimId);
        context.startActivity(intent);
        int anim = startAnimId;
        // -1 keeps the default transition. overridePendingTransition must come right after the
        // start call for it to apply to that launch.
        if (anim != -1) {
            context.overridePendingTransition(anim, R.anim.ani_none);
        }
    }

    public static void startActivityForResult(Activity context, Intent intent, int requestCode,
            int startAnimId, int finishAnimId) {
        startActivityForResultWithAnim(context, intent, requestCode, startAnimId, finishAnimId, null);
    }

    public static void startActivityForResultWithAnim(Activity context, Intent intent,
                                              int requestCode,
                                              int startAnimId, int finishAnimId, String caller) {
        intent.putExtra("r_finish_anim_id", finishAnimId);
        context.startActivityForResult(intent, requestCode);
        int anim = startAnimId;
        if (anim != -1) {
            context.overridePendingTransition(anim, R.anim.ani_none);
        }
    }
}
