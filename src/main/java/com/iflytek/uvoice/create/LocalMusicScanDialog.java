/*
 * Dialog that shows how many local music files a scan has found, or an error message in place of
 * that count, and closes when its OK button is tapped. updateCount stores the value so that a
 * count given before onCreate is shown once the views exist.
 */
package com.iflytek.uvoice.create;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.iflytek.addubbing.R;
import com.iflytek.controlview.dialog.BaseDialog;

/**
 * 扫描本地音乐时的对话框：显示扫描到的数量，出错时显示错误信息
 */
public class LocalMusicScanDialog extends BaseDialog implements View.OnClickListener {

    /**
     * 扫描出错的回调，由宿主实现
     */
    public interface ScanListener {
        void onScanError(int code, String msg);
    }

    private TextView titleView;
    private TextView countView;
    /**
     * Last count received, kept so onCreate can display it if the count arrived before the views
     * were built.
     */
    private int count;

    public LocalMusicScanDialog(Context context, ScanListener listener) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_local_music_scan);
        titleView = (TextView) findViewById(R.id.scan_title);
        countView = (TextView) findViewById(R.id.scan_count);
        findViewById(R.id.scan_ok).setOnClickListener(this);
        updateCount(count);
    }

    public void updateCount(int count) {
        this.count = count;
        // Before onCreate the view is null, so only the stored count is updated.
        if (countView != null) {
            countView.setText(getContext().getString(R.string.bgmusiclocal_scan_count, count));
        }
    }

    public void showError(int code, String msg) {
        // On error the title changes and the count line is reused to show msg.
        if (titleView != null) {
            titleView.setText(R.string.bgmusiclocal_scan_error);
            countView.setText(msg);
        }
    }

    @Override
    public void onClick(View v) {
        // Any click, in practice the OK button, closes the dialog.
        dismiss();
    }
}
