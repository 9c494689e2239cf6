/*
 * Holds the public callback through which upgrade-check and progress events reach the UI.
 * UpgradeCallback has no abstract methods and each event does nothing by default, so a subclass
 * overrides only the events it needs.
 */
package com.iflytek.commonbizhelper.upgrade;

/**
 * 应用升级：检查结果与升级过程通过callback通知界面
 */
public class UpgradeHelper {
    public UpgradeCallback callback;

    /**
     * 升级回调，界面只需覆盖关心的事件
     */
    public static abstract class UpgradeCallback {
        /** 检查完成：无新版本 */
        public void onNoUpgrade() {
        }

        /** 检查完成：有新版本，type为升级类型 */
        public void onNeedUpgrade(int type) {
        }

        /** 升级完成 */
        public void onUpgradeDone() {
        }

        /** 下载进度 */
        public void onProgress(int status) {
        }

        /** 强制升级被拒绝，应用需退出 */
        public void onForceExit() {
        }

        /** 升级对话框关闭 */
        public void onDismiss() {
        }
    }
}
