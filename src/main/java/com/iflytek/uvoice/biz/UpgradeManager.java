/*
 * Checks the server for a newer app version and keeps at most one check running, through the
 * singleton's request field. checkUpgrade starts an AppUpgradeRequest whose listener stores or
 * clears the global upgrade result and informs the optional UpgradeCallback. Unless the check is
 * silent, the listener also shows a toast or the upgrade dialog. The dialog's two buttons either
 * open the download URL or dismiss, and each reports back to the same callback.
 */
package com.iflytek.uvoice.biz;

import android.content.Context;

import com.iflytek.addubbing.R;
import com.iflytek.common.system.BrowserLauncher;
import com.iflytek.common.util.ToastUtil;
import com.iflytek.commonbizhelper.upgrade.UpgradeHelper.UpgradeCallback;
import com.iflytek.controlview.dialog.ConfirmDialog;
import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.iflytek.uvoice.UVoiceApplication;
import com.iflytek.uvoice.http.request.config.AppUpgradeRequest;
import com.iflytek.uvoice.http.result.config.App_upgradeResult;

/**
 * 检查新版本：结果记录到全局数据并通过UpgradeCallback通知；非静默检查时提示结果，有新版本时可打开下载地址
 */
public class UpgradeManager {

	/**
	 * Created lazily under the class lock, so all callers share one pending-request field.
	 */
	private static UpgradeManager instance;

	/**
	 * Non-null only while a check is running; the listener sets it back to null, which lets the
	 * next non-forced check go ahead.
	 */
	private AppUpgradeRequest request;

	public static synchronized UpgradeManager getInstance() {
		if (instance == null) {
			instance = new UpgradeManager();
		}
		return instance;
	}

	/**
	 * @param force  已有检查在进行时，取消它重新检查；否则忽略这次检查
	 * @param silent 静默检查只回调，不提示
	 */
	public void checkUpgrade(final Context context, boolean force, final boolean silent, final UpgradeCallback callback) {
		// If a check is already running and force is false, this call is dropped entirely, so its
		// callback is never invoked.
		if (request != null) {
			if (!force) {
				return;
			}
			request.cancelRequest();
		}
		request = new AppUpgradeRequest(new RequestListener() {
			@Override
			public void onResponse(Response response, int errorCode) {
				request = null;
				App_upgradeResult result = (App_upgradeResult) response;
				// A null result after the cast, a network error or a server-side failure leaves
				// the global data untouched and calls no callback method.
				if (errorCode != 0 || result == null || !result.requestSuccess()) {
					if (!silent) {
						ToastUtil.showToast(context, context.getString(R.string.network_exception_retry_later));
					}
					return;
				}
				// Any non-zero flag counts as an upgrade and is passed unchanged to onNeedUpgrade.
				if (result.is_need_upgrade != 0) {
					UVoiceApplication.getInstance().getGlobalData().upgradeResult = result;
					if (callback != null) {
						callback.onNeedUpgrade(result.is_need_upgrade);
					}
					if (!silent) {
						showUpgradeDialog(context, result, callback);
					}
				} else {
					// Clearing the stored result means a later reader sees no pending upgrade once
					// the server says none is needed.
					UVoiceApplication.getInstance().getGlobalData().upgradeResult = null;
					if (callback != null) {
						callback.onNoUpgrade();
					}
					if (!silent) {
						ToastUtil.showToast(context, context.getString(R.string.settings_no_upgrade));
					}
				}
			}
		});
		request.start(context);
	}

	private void showUpgradeDialog(final Context context, final App_upgradeResult result, final UpgradeCallback callback) {
		ConfirmDialog dialog = new ConfirmDialog(context,
				context.getString(R.string.upgrade_title),
				result.upgrade_desc,
				context.getString(R.string.upgrade_now),
				context.getString(R.string.upgrade_later), false);
		dialog.setListener(new ConfirmDialog.ConfirmListener() {
			@Override
			public void onConfirmed() {
				// The dialog is built with false as its last flag; confirming hands download_url
				// to the browser and then reports onUpgradeDone.
				BrowserLauncher.openUrl(context, result.download_url);
				if (callback != null) {
					callback.onUpgradeDone();
				}
			}

			@Override
			public void onCancelled() {
				if (callback != null) {
					callback.onDismiss();
				}
			}
		});
		dialog.show();
	}
}
