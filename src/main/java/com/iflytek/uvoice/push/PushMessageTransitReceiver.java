/*
 * Handles the CLICK and DELETE broadcasts sent by PushMessage's pending intents. A click with a
 * message id checks whether the app is live. If it is, the receiver opens
 * NotificationStartClientActivity and then the target screen. Otherwise it launches the splash
 * screen carrying the message. Both paths report "pushmsg_open", and a dismissal reports
 * "pushmsg_clear" through MyPushMessageReceiver.reportPushEvent.
 */
package com.iflytek.uvoice.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.iflytek.common.system.ServiceUtil;
import com.iflytek.common.util.StringUtil;
import com.iflytek.uvoice.res.SplashActivity;
import com.iflytek.uvoice.service.UVoiceService;

public class PushMessageTransitReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Read before checking the action because both branches report it; it is null when the
        // extra is absent.
        PushMessage m = (PushMessage) intent.getSerializableExtra("msg");
        if("com.iflytek.uvoice.pushservice.action.notification.CLICK".equals(action)) {
            if(m != null && StringUtil.isNotBlank(m.messageId)) {
                // A running UVoiceService is taken as the sign that the app process is alive.
                if(isAppRunning(context)) {
                    // This activity is started first so the target screen, started next, sits on
                    // top of it.
                    startNotificationStartActivity(context);

                    Intent targetIntent = m.createTargetIntent(context);
                    if(targetIntent != null) {
                        context.startActivity(targetIntent);
                    }
                } else {
                    startSplashWithMessage(context, m);
                }

                MyPushMessageReceiver.reportPushEvent(context, "pushmsg_open", m);
            }
        } else if("com.iflytek.uvoice.pushservice.action.notification.DELETE".equals(action)) {
            // Dismissals are reported even when m is null; reportPushEvent then logs empty
            // attributes.
            MyPushMessageReceiver.reportPushEvent(context, "pushmsg_clear", m);
        }
    }

    private boolean isAppRunning(Context context) {
        return ServiceUtil.isServiceRunning(context.getApplicationContext(), UVoiceService.class.getName(), context.getPackageName());
    }

    public void startNotificationStartActivity(Context context) {
        Intent intent = new Intent(context, NotificationStartClientActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void startSplashWithMessage(Context context, PushMessage m) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClassName(context.getPackageName(), SplashActivity.class.getName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // The message goes to the launcher screen under "from_msg_start_msg", since no target
        // screen is opened here on this path.
        intent.putExtra("from_msg_start_msg", m);
        context.startActivity(intent);
    }
}
