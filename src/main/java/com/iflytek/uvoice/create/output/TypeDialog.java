/*
 * Offers three export choices plus help and cancel, and passes the chosen export type to a
 * listener as a number. Every button shares this one onClick, which compares the clicked view by
 * reference. Download file sends 3, output file sends 1 and output link sends 2, the same values
 * WorksExporter.onTypeSelected switches on. The three export buttons and cancel dismiss the dialog
 * first. Help leaves it open and starts the in-app help page.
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
 * 导出方式选择对话框
 * 提供下载文件、输出文件、输出链接、帮助说明和取消五个选项
 * 将用户选择通过接口回调传递给WorksExporter处理
 */
public class TypeDialog extends BaseDialog implements View.OnClickListener {

    /**
     * These are set in onCreate, and the reference checks in onClick depend on them.
     */
    private View downloadFileButton;
    private View outputFileButton;
    private View outputLinkButton;
    private View helpButton;
    private View cancelButton;

    // 类型选择回调接口
    public interface TypeListener {
        void onTypeSelected(int selectType);
    }

    /**
     * This may be null; a choice then only closes the dialog.
     */
    private TypeListener callback;

    /** 构造函数，接收宿主上下文和类型选择回调 */
    public TypeDialog(Context context, TypeListener listener) {
        super(context);
        this.callback = listener;
    }

    /** 初始化按钮并绑定点击事件 */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_output_type_dialog);
        downloadFileButton = findViewById(R.id.download_file);
        outputFileButton = findViewById(R.id.output_file);
        outputLinkButton = findViewById(R.id.output_link);
        helpButton = findViewById(R.id.help);
        cancelButton = findViewById(R.id.cancel);

        helpButton.setOnClickListener(this);
        downloadFileButton.setOnClickListener(this);
        outputLinkButton.setOnClickListener(this);
        outputFileButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == downloadFileButton) {
            // The dialog is closed before the listener runs, so whatever the listener shows next
            // appears after this dialog is gone.
            dismiss();
            if (callback != null) {
                // Value 3 means download file, and WorksExporter turns it into a download that
                // ends with the completion tip.
                callback.onTypeSelected(3);
            }
        } else if (v == outputFileButton) {
            dismiss();
            if (callback != null) {
                callback.onTypeSelected(1);
            }
        } else if (v == outputLinkButton) {
            dismiss();
            if (callback != null) {
                callback.onTypeSelected(2);
            }
        } else if (v == helpButton) {
            // This is the same help intent as in PlatformDialog: the URL resource goes through
            // H5UrlHelper.buildUrl, and the extras are keyed for CommonH5Activity.
            Intent intent = new Intent(getContext(), CommonH5Activity.class);
            intent.putExtra("link_url",
                    H5UrlHelper.buildUrl(getContext().getString(R.string.help_url_export), getContext()));
            intent.putExtra("title", getContext().getString(R.string.export_help));
            intent.putExtra("right_action", 2);
            intent.putExtra("righttv_text", "反馈");
            getContext().startActivity(intent);
        } else if (v == cancelButton) {
            dismiss();
        }
    }
}
