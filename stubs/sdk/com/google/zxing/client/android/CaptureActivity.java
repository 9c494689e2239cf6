package com.google.zxing.client.android;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the QR code scanner screen (the camera is a device). The text a scan would read is
 * handed over through {@link #setScannedText}; on start the screen sends it as the in-app "qrresult"
 * broadcast ("result" extra), then waits for the "requestresult" broadcast: a true "result"
 * finishes with RESULT_OK, a false one reports the failure and stays open.
 */
public class CaptureActivity extends Activity {

    private static String scannedText;

    private TextView statusView;

    public static void setScannedText(String text) {
        scannedText = text;
    }

    private final BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getBooleanExtra("result", false)) {
                CaptureActivity.this.setResult(RESULT_OK);
                finish();
            } else {
                statusView.setText("登录失败，请重新扫描");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        statusView = new TextView(this);
        statusView.setGravity(Gravity.CENTER);
        statusView.setText("请将二维码放入框内");
        setContentView(statusView);
        LocalBroadcastManager.getInstance(this).registerReceiver(resultReceiver, new IntentFilter("requestresult"));
        if (scannedText != null) {
            Intent intent = new Intent("qrresult");
            intent.putExtra("result", scannedText);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            scannedText = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(resultReceiver);
    }
}
