/*
 * Ends itself as soon as it is created and shows nothing.
 */
package com.iflytek.uvoice.push;

import android.app.Activity;
import android.os.Bundle;

/**
 * 点击推送通知且应用在运行时先启动本页(NEW_TASK)，把应用的任务栈带到前台，随后目标页面打开在其上。
 * 本页不显示内容，创建后即结束。
 */
public class NotificationStartClientActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calling finish() right after super.onCreate means no layout is ever set.
        finish();
    }
}
