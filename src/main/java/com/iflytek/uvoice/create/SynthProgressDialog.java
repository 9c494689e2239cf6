/*
 * Progress dialog whose percentage can be set before or after it is shown: the last value is kept
 * in a field and pushed to the views once onCreate has inflated them. Touching outside the dialog
 * does not close it.
 */
package com.iflytek.uvoice.create;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.iflytek.addubbing.R;
import com.iflytek.controlview.dialog.BaseDialog;

/**
 * 合成/保存作品的进度对话框，返回键取消
 */
public class SynthProgressDialog extends BaseDialog {
    private final String title;
    private TextView titleView;
    private TextView progressText;
    private ProgressBar progressBar;
    private int progress;

    /**
     * With a null title, onCreate skips setText and the layout's own title text stays.
     */
    public SynthProgressDialog(Context context) {
        this(context, null);
    }

    public SynthProgressDialog(Context context, String title) {
        super(context);
        this.title = title;
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_synth_progress);
        titleView = (TextView) findViewById(R.id.tv_title);
        progressText = (TextView) findViewById(R.id.tv_progress);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        // Applies any progress value set before the dialog was shown.
        updateProgress(progress);
    }

    public void updateProgress(int progress) {
        this.progress = progress;
        // The views exist only after onCreate, so earlier calls just store the value; e.g.
        // updateProgress(40) before show() appears as 40% once the dialog is shown.
        if (progressText != null) {
            progressText.setText(progress + "%");
            progressBar.setProgress(progress);
        }
    }

    /** 关闭对话框，不再显示 */
    public void release() {
        dismiss();
    }
}
