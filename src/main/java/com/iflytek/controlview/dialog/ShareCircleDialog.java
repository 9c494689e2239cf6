/*
 * Dialog from dlg_sharevideo_circle with an open button and a close button. Pressing open sends a
 * broadcast with EVENT_TYPE_KEY set to 0. It then opens the app that AppUtil.isWeixinInstalled
 * checks for, or shows a short toast when that app is not installed. Close only dismisses the
 * dialog.
 */
package com.iflytek.controlview.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.iflytek.common.system.AppUtil;
import com.iflytek.controlview.R;

public class ShareCircleDialog extends BaseDialog implements View.OnClickListener {
    private View openWxButton;
    private View closeButton;
    private Context context;
    /**
     * Extra key carried by the broadcast; it is public so that other code can use the same name.
     */
    public final String eventTypeKey = "EVENT_TYPE_KEY";

    public ShareCircleDialog(Context context) {
        super(context);
        this.context = context;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_sharevideo_circle);
        openWxButton = findViewById(R.id.rl_open_wx);
        closeButton = findViewById(R.id.iv_dlg_close);
        openWxButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == openWxButton) {
            // Sends nothing when no context was given.
            if (context != null) {
                // The broadcast goes out before the install check, so it is sent whether or not
                // the app can be opened.
                Intent intent = new Intent("com.iflytek.uvoice.helper.SunflowerHelper");
                intent.putExtra(eventTypeKey, 0);
                context.sendBroadcast(intent);
                if (AppUtil.isWeixinInstalled(context)) {
                    // 微信已安装
                    AppUtil.openWeixin(context);
                } else {
                    Toast.makeText(context.getApplicationContext(), "您尚未安装微信", Toast.LENGTH_SHORT).show();
                }
            }
        } else if (v == closeButton) {
            dismiss();
        }

    }

}
