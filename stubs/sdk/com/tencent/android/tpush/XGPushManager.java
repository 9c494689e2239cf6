// Stand-in for the push SDK (not available here). Registering gives the device a token (kept in
// the app's preferences, so it stays the same across starts), answers the callback and tells the
// app's push receiver through XGPushBaseReceiver.ACTION_FEEDBACK. No network: messages reach the
// app when something (a test) sends XGPushBaseReceiver.ACTION_PUSH_MESSAGE to its receiver.
package com.tencent.android.tpush;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.UUID;

public class XGPushManager {

    public static void registerPush(Context context, final XGIOperateCallback callback) {
        final Context app = context.getApplicationContext();
        SharedPreferences prefs = app.getSharedPreferences("tpush", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("token", token).apply();
        }
        if (XGPushConfig.debug) {
            Log.d("TPush", "register " + token);
        }
        final String t = token;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(t, 0);
                }
                Intent intent = new Intent(XGPushBaseReceiver.ACTION_FEEDBACK);
                intent.setPackage(app.getPackageName());
                intent.putExtra(XGPushBaseReceiver.EXTRA_TOKEN, t);
                app.sendBroadcast(intent);
            }
        });
    }
}
