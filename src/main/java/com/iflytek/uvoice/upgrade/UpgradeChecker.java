/*
 * Lazily created singleton that runs UpgradeManager's upgrade check and acts on its result. A new
 * version sets UpgradeState.newVersion, is passed on to the caller's callback, and opens a confirm
 * dialog built from the global upgrade result; no new version clears the flag. Confirming opens
 * the download URL. For a forced upgrade both buttons end in onForceExit; otherwise they end in
 * onUpgradeDone or onDismiss.
 */
package com.iflytek.uvoice.upgrade;

import android.content.Context;

import com.iflytek.addubbing.R;
import com.iflytek.common.system.BrowserLauncher;
import com.iflytek.commonbizhelper.upgrade.UpgradeHelper.UpgradeCallback;
import com.iflytek.controlview.dialog.ConfirmDialog;
import com.iflytek.uvoice.UVoiceApplication;
import com.iflytek.uvoice.biz.UpgradeManager;
import com.iflytek.uvoice.helper.UpgradeState;
import com.iflytek.uvoice.http.result.config.App_upgradeResult;

/**
 * 启动时静默检查新版本：有新版本时记入UpgradeState(显示红点)并弹出升级对话框。
 * 强制升级(is_need_upgrade为2)时无论选择哪一项都回调onForceExit，应用随之退出。
 */
public class UpgradeChecker {
    /**
     * Upgrade type that makes the dialog forced.
     */
    public static final int TYPE_FORCE = 2;
    private static UpgradeChecker instance;

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized UpgradeChecker getInstance() {
        if (instance == null) {
            instance = new UpgradeChecker();
        }
        return instance;
    }

    public void check(final Context context, final UpgradeCallback callback) {
        UpgradeManager.getInstance().checkUpgrade(context, false, true, new UpgradeCallback() {
            @Override
            public void onNeedUpgrade(int type) {
                // The flag is set before the caller is told, so callback code already sees it.
                UpgradeState.getInstance().newVersion = true;
                if (callback != null) {
                    callback.onNeedUpgrade(type);
                }
                App_upgradeResult result = UVoiceApplication.getInstance().getGlobalData().upgradeResult;
                // Without a stored upgrade result no dialog appears, even though the caller has
                // already been notified.
                if (result != null) {
                    showDialog(context, result, type == TYPE_FORCE, callback);
                }
            }

            @Override
            public void onNoUpgrade() {
                UpgradeState.getInstance().newVersion = false;
                if (callback != null) {
                    callback.onNoUpgrade();
                }
            }
        });
    }

    private void showDialog(final Context context, final App_upgradeResult result, final boolean force,
                            final UpgradeCallback callback) {
        ConfirmDialog dialog = new ConfirmDialog(context, context.getString(R.string.upgrade_title),
                result.upgrade_desc, context.getString(R.string.upgrade_now),
                context.getString(R.string.upgrade_later), false);
        dialog.setListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirmed() {
                // The browser opens before the callback runs, so a forced exit follows the launch
                // of the download page.
                BrowserLauncher.openUrl(context, result.download_url);
                if (callback != null) {
                    if (force) {
                        callback.onForceExit();
                    } else {
                        callback.onUpgradeDone();
                    }
                }
            }

            @Override
            public void onCancelled() {
                if (callback != null) {
                    if (force) {
                        callback.onForceExit();
                    } else {
                        callback.onDismiss();
                    }
                }
            }
        });
        dialog.show();
    }
}
