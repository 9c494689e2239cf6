/*
 * Single shared holder of red-dot flags. Other code sets the public fields directly, and the has*
 * methods combine them for each badge.
 */
package com.iflytek.uvoice.helper;

/**
 * 各页面红点所依据的更新状态：新合成完成的作品、付费后待合成的作品、新收藏、新版本
 */
public class UpgradeState {
    private static UpgradeState instance;

    /** 有音频作品合成完成，尚未查看 */
    public boolean audioSynthSuccess;
    /** 有视频作品合成完成，尚未查看 */
    public boolean videoSynthSuccess;
    /** 付费后有作品在合成 */
    public boolean worksUpdated;
    /** 收藏有变化 */
    public boolean storeUpdated;
    /** 新收藏的个数 */
    public int storeCount;
    /** 服务端有新版本 */
    public boolean newVersion;

    /**
     * Created lazily under the class lock, so concurrent first calls get the same instance.
     */
    public static synchronized UpgradeState getInstance() {
        if (instance == null) {
            instance = new UpgradeState();
        }
        return instance;
    }

    public boolean hasNewWorks() {
        return audioSynthSuccess || videoSynthSuccess;
    }

    public boolean hasPendingWorks() {
        return worksUpdated;
    }

    public boolean hasNewStore() {
        // The store badge shows when the flag is set or any new-store count remains.
        return storeUpdated || storeCount > 0;
    }

    public boolean hasAudioUpdate() {
        return audioSynthSuccess;
    }

    public boolean hasVideoUpdate() {
        return videoSynthSuccess;
    }

    public boolean hasNewVersion() {
        return newVersion;
    }

    public void decreaseStoreCount() {
        // Stops at zero, so extra calls leave the count at 0.
        if (storeCount > 0) {
            storeCount--;
        }
    }
}
