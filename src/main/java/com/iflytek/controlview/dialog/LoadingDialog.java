/*
 * Progress dialog showing a LoadingView that can close itself after a timeout and report it with a
 * result code set by the caller. show() posts a delayed message to the handler, and the handler
 * calls onTimeout. dismiss() removes any pending message, so a dialog closed early never reports a
 * timeout.
 */
package com.iflytek.controlview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;

import com.iflytek.controlview.LoadingView;
import com.iflytek.controlview.R;

/** 
 * 功能描述： 进度条dialog
 */
public class LoadingDialog extends Dialog {

    private TimeoutListener listener = null;
    /**
     * Zero means the 30000 ms default is applied in show(), and a negative value means no timeout.
     * The one-argument constructor passes 0, so it gets the default.
     */
    private int timeoutMillis = -1; // -1代表不超时
    private int resultCode;

    public LoadingDialog(Context context, int timeoutMillis) {
        super(context);
        this.timeoutMillis = timeoutMillis;
    }
    
    public LoadingDialog(Context context) {
        this(context, 0);
    }
    
    /**
     * 设置自动超时时间<br/>
     * @param timeoutMillis 0采用默认超时时间，负数不自动超时，正数采用指定时间
     */
    public void setTimeoutMillis(int timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }
    
    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }
    
    public int getResultCode() {
        return resultCode;
    }
    
    public void setListener(TimeoutListener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        // The default is written back into the field, so later shows also wait 30000 ms.
        if (timeoutMillis == 0) {
            timeoutMillis = 30000;
        }
        // Scheduled before super.show(); every show() posts its own message, and dismiss() removes
        // all of them.
        if (timeoutMillis > 0) {
            handler.sendEmptyMessageDelayed(MSG_TIMEOUT, timeoutMillis);
        }
        super.show();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.progress_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        LoadingView loadingView = (LoadingView) findViewById(R.id.loadingview);
        loadingView.setmBubleNum(10);
    }

    /**
     * Built without an explicit Looper, so it uses the Looper of the thread that constructs the
     * dialog.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_TIMEOUT:
                onTimeout();
                break;
            }
        }
    };

    private static final int MSG_TIMEOUT = 0;
    
    private void onTimeout() {
        // Without a listener, or when the dialog is no longer showing, the timeout does nothing.
        // Otherwise the dialog closes before the listener receives it and resultCode.
        if (listener != null) {
            if (isShowing()) {
                dismiss();
                listener.onTimeout(this, resultCode);
            }
        }
    }
    
    @Override
    public void dismiss() {
        handler.removeMessages(MSG_TIMEOUT);
        // Exceptions from super.dismiss() are swallowed, so a dismiss after the window is gone has
        // no effect.
        try {
            super.dismiss();
        } catch (Exception e) {
        }
    }
    public interface TimeoutListener {
        public void onTimeout(LoadingDialog dialog, int resultCode);
    }
    
}
