/*
 * Shows a dialog with four buttons and passes the user's choice on. onCreate loads the layout and
 * points every button at this one onClick, which tells the buttons apart by comparing references.
 * The QQ button reports 1 and the WeChat button reports 2 to the listener. The help button opens
 * an in-app web page, and cancel closes the dialog. The QQ and WeChat branches leave the dialog
 * open, so closing it after a choice is left to the listener or to a later cancel.
 */
package com.iflytek.uvoice.create.output;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.iflytek.addubbing.R;
import com.iflytek.controlview.dialog.BaseDialog;
import com.iflytek.uvoice.web.H5UrlHelper;
import com.iflytek.uvoice.res.CommonH5Activity;

/**
 * 分享平台选择对话框
 * 提供QQ、微信分享、帮助说明和取消四个选项
 * 将用户选择通过接口回调传递给调用方，QQ/微信分享逻辑在WorksExporter中执行
 */
public class PlatformDialog extends BaseDialog implements View.OnClickListener {

    /**
     * These are assigned only in onCreate, and onClick matches clicks against these exact
     * references.
     */
    private View qqButton;
    private View wxButton;
    private View helpButton;
    private View cancelButton;

    // 平台选择回调接口
    public interface PlatformListener {
        void onPlatformSelected(int platform);
    }

    /**
     * This may be null; both share branches then skip the callback, so a click on QQ or WeChat
     * does nothing.
     */
    private PlatformListener callback;

    /** 构造函数，接收宿主上下文和平台选择回调 */
    public PlatformDialog(Context context, PlatformListener listener) {
        super(context);
        this.callback = listener;
    }

    /** 初始化按钮并绑定点击事件 */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_output_platform_dialog);
        qqButton = findViewById(R.id.output_qq);
        wxButton = findViewById(R.id.output_wx);
        helpButton = findViewById(R.id.help);
        cancelButton = findViewById(R.id.cancel);
        helpButton.setOnClickListener(this);
        wxButton.setOnClickListener(this);
        qqButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == cancelButton) {
            cancel();
        } else if (v == qqButton) {
            if (callback != null) {
                callback.onPlatformSelected(1);
            }
        } else if (v == helpButton) {
            // The page URL comes from a string resource run through H5UrlHelper.buildUrl with this
            // context; the extra keys link_url, title, right_action and righttv_text are the ones
            // this intent hands to CommonH5Activity.
            Intent intent = new Intent(getContext(), CommonH5Activity.class);
            intent.putExtra("link_url",
                    H5UrlHelper.buildUrl(getContext().getString(R.string.help_url_export), getContext()));
            intent.putExtra("title", getContext().getString(R.string.export_help));
            intent.putExtra("right_action", 2);
            intent.putExtra("righttv_text", "反馈");
            getContext().startActivity(intent);
        } else if (v == wxButton) {
            if (callback != null) {
                callback.onPlatformSelected(2);
            }
        }
    }
}
