/*
 * About screen, where an inline delegate shows the installed version name and a button that asks
 * UpgradeManager to check for an upgrade. Each check reports back through upgradeCallback, a
 * single field of the activity shared by all clicks. A finished upgrade clears the global
 * upgradeResult, no upgrade shows a toast, and onNeedUpgrade does nothing here.
 */
package com.iflytek.uvoice.user.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.iflytek.addubbing.R;
import com.iflytek.common.system.AppVersionUtil;
import com.iflytek.commonactivity.ActivityDelegate;
import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.commonbizhelper.upgrade.UpgradeHelper.UpgradeCallback;
import com.iflytek.uvoice.UVoiceApplication;
import com.iflytek.uvoice.biz.UpgradeManager;

/**
 * 设置（关于）：当前版本和检查更新
 */
public class SettingsActivity extends BaseTitleActivity {

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void onRightNavClick() {
    }

    @Override
    protected ActivityDelegate createPageDelegate() {
        return new ActivityDelegate(this) {
            @Override
            protected View createView() {
                // The version name is looked up by this app's own package name and inserted into
                // settings_version.
                View view = LayoutInflater.from(activity).inflate(R.layout.settings_layout, null);
                ((TextView) view.findViewById(R.id.version)).setText(activity.getString(R.string.settings_version,
                        AppVersionUtil.getAppVersionName(activity, activity.getPackageName())));
                view.findViewById(R.id.check_upgrade).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each click starts a new check with both flags false and reuses the same
                        // callback.
                        UpgradeManager.getInstance().checkUpgrade(activity, false, false, upgradeCallback);
                    }
                });
                return view;
            }

            @Override
            public CharSequence getTitle() {
                return activity.getString(R.string.minetab_about);
            }

            @Override
            public void onHostActivityResult(int requestCode, int resultCode, Intent data) {
            }

            @Override
            public void onCancel(DialogInterface dialog) {
            }
        };
    }

    /**
     * Created with the activity and shared by every check started from this screen.
     */
    private final UpgradeCallback upgradeCallback = new UpgradeCallback() {
        @Override
        public void onUpgradeDone() {
            // Clears the upgradeResult stored in global data once the upgrade is done.
            UVoiceApplication.getInstance().getGlobalData().upgradeResult = null;
        }

        @Override
        public void onNoUpgrade() {
            // The no-upgrade outcome is the only one that gives feedback on this screen.
            showToastResId(R.string.settings_no_upgrade);
        }

        @Override
        public void onNeedUpgrade(int type) {
        }
    };
}
