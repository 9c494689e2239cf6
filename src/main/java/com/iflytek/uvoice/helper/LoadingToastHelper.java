/*
 * Abstract base giving a subclass one blocking loading dialog and long toasts, both bound to the
 * stored Context. At most one dialog is tracked: showLoading replaces any open one, and
 * dismissLoading closes it and clears the reference.
 */
package com.iflytek.uvoice.helper;

import android.content.Context;
import android.widget.Toast;

import com.iflytek.controlview.dialog.LoadingDialog;

public abstract class LoadingToastHelper {
    public Context context;
    private LoadingDialog loadingDialog;

    public LoadingToastHelper(Context context) {
        this.context = context;
    }

    public void showLoading() {
        // Dismissing first keeps an earlier dialog from staying on screen untracked when
        // showLoading is called twice.
        dismissLoading();
        loadingDialog = new LoadingDialog(context);
        loadingDialog.setResultCode(10);
        loadingDialog.setCancelable(false);
        loadingDialog.setTimeoutMillis(-1);
        loadingDialog.show();
    }

    public void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    public void showToast(int strId) {
        // The application context keeps the toast from holding on to an Activity that may be
        // finishing.
        Toast toast = Toast.makeText(context.getApplicationContext(), strId, Toast.LENGTH_LONG);
        toast.show();
    }

    public void showToast(String string) {
        Toast.makeText(context.getApplicationContext(), string, Toast.LENGTH_LONG).show();
    }
}
