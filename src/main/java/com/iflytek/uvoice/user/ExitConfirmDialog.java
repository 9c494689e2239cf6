/*
 * Builds a two-button confirm dialog from string resources and turns its result into ExitListener
 * calls: the confirm button reports a save and the other button reports a discard, along with the
 * hasText flag captured when the dialog was built.
 */
package com.iflytek.uvoice.user;

import android.app.Activity;
import android.content.DialogInterface;

import com.iflytek.addubbing.R;
import com.iflytek.controlview.dialog.ConfirmDialog;

/**
 * 退出创作页时询问是否保存草稿。返回键和点外部只关闭对话框，不算选择。
 */
public class ExitConfirmDialog extends ConfirmDialog {

    public interface ExitListener {
        /** 选择保存 */
        void onSaveChoice(boolean confirmed);

        /** 选择不保存；hasText为创作页是否有文本 */
        void onDiscardChoice(boolean hasText);
    }

    public ExitConfirmDialog(Activity activity, final ExitListener exitListener, final boolean hasText) {
        super(activity, activity.getString(R.string.exit_save_draft_tips), null,
                activity.getString(R.string.exit_save_draft), activity.getString(R.string.exit_discard_draft), false);
        setListener(new ConfirmListener() {
            @Override
            public void onConfirmed() {
                // The confirm path always passes true, so an implementer learns nothing more from
                // this argument than that save was chosen.
                exitListener.onSaveChoice(true);
            }

            @Override
            public void onCancelled() {
                exitListener.onDiscardChoice(hasText);
            }
        });
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }
}
