/*
 * Channel picker that maps each of four buttons to a code from 1 to 4 and passes it to the
 * listener, while the cancel button only dismisses. A channel click does not dismiss the dialog
 * itself.
 */
package com.iflytek.uvoice.create.output;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.iflytek.addubbing.R;
import com.iflytek.controlview.dialog.BaseDialog;

/**
 * 分享渠道选择对话框：QQ、微信、传到电脑（扫码）、下载到本地
 * 选择结果回调给WorksExporter：1=QQ, 2=微信, 3=二维码, 4=下载
 */
public class ShareChannelDialog extends BaseDialog implements View.OnClickListener {

    public interface ShareChannelListener {
        void onChannelSelected(int channel);
    }

    private ShareChannelListener listener;

    public ShareChannelDialog(Context context, String worksId, int worksType, ShareChannelListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_channel_dialog);
        findViewById(R.id.output_qq).setOnClickListener(this);
        findViewById(R.id.output_wx).setOnClickListener(this);
        findViewById(R.id.output_qr).setOnClickListener(this);
        findViewById(R.id.output_download).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Cancel is checked first and returns, so it never reaches the listener.
        int id = v.getId();
        if (id == R.id.cancel) {
            dismiss();
            return;
        }
        // Stays 0 for any other clicked view, and 0 is still passed to the listener.
        int channel = 0;
        if (id == R.id.output_qq) {
            channel = 1;
        } else if (id == R.id.output_wx) {
            channel = 2;
        } else if (id == R.id.output_qr) {
            channel = 3;
        } else if (id == R.id.output_download) {
            channel = 4;
        }
        // With a null listener, channel clicks do nothing.
        if (listener != null) {
            listener.onChannelSelected(channel);
        }
    }
}
