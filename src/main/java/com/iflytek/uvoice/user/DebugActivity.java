/*
 * Debug screen that shows the AppConfig base URL, app id, channel and version as text in a single
 * padded TextView.
 */
package com.iflytek.uvoice.user;

import android.os.Bundle;
import android.widget.TextView;

import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.domain.config.AppConfig;

/**
 * 调试入口：显示当前连接的服务器和渠道、版本
 */
public class DebugActivity extends AnimationActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        // setPadding takes pixels, so the visible margin varies with screen density.
        text.setPadding(30, 30, 30, 30);
        text.setText("baseUrl: " + AppConfig.baseUrl + "\nappId: " + AppConfig.appId
                + "\nchannel: " + AppConfig.channel + "\nversion: " + AppConfig.version);
        setContentView(text);
    }
}
