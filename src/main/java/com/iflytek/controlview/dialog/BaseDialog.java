/*
 * Base dialog that applies the custom_base_dlg style, drops the title bar and makes the window
 * background transparent. Subclasses get an onBackKey hook that fires when the back key goes down.
 * The nested listener wraps a click handler so the dialog closes before that handler runs.
 */
package com.iflytek.controlview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.iflytek.controlview.R;

public class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        super(context, R.style.custom_base_dlg);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().getDecorView().setBackgroundColor(0x00000000);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch(keyCode) {
        case KeyEvent.KEYCODE_BACK:
            // Only the key press calls onBackKey, and the event still goes to super, so the
            // default back handling runs afterwards.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                onBackKey();
            }
            break;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    protected void onBackKey() {
        
    }
    
    /**
     * 点击时先关闭对话框，再交给原监听处理
     */
    public static class DismissClickListener implements View.OnClickListener {
        private BaseDialog dialog;
        private final View.OnClickListener listener;
        public DismissClickListener(BaseDialog dialog, View.OnClickListener listener) {
            this.dialog = dialog;
            this.listener = listener;
        }
        /**
         * Dismisses first and then delegates; with a null listener a click just closes the dialog.
         */
        public void onClick(View v) {
            dialog.dismiss();
            if(listener != null) {
                listener.onClick(v);
            }
        }
    }
}
