/*
 * Progress dialog with tip text, a bar and a percentage; the latest value is stored so it can be
 * set before the views exist.
 */
package com.iflytek.uvoice.create.output;

import android.content.Context;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.iflytek.addubbing.R;
import com.iflytek.controlview.dialog.BaseDialog;

/**
 * 导出进度对话框：提示文字、进度条和百分比
 */
public class ExportProgressDialog extends BaseDialog {

    private String tips;
    private int progress;
    private ProgressBar progressBar;
    private TextView percentText;

    public ExportProgressDialog(Context context, String tips) {
        super(context);
        this.tips = tips;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.export_progress_dialog);
        ((TextView) findViewById(R.id.tips)).setText(tips);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        percentText = (TextView) findViewById(R.id.percent);
        setProgress(progress);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        // progressBar is assigned in onCreate, so calls before show only store the value and
        // onCreate applies it later; e.g. setProgress(60) then show() displays 60%.
        if (progressBar != null) {
            progressBar.setProgress(progress);
            percentText.setText(progress + "%");
        }
    }
}
