/*
 * Application entry point holding the global instance, the upgrade helper and shared data.
 * onCreate sets up images, config, user state and a broadcast receiver before any page runs. The
 * cache and player service start later, when initModules is called.
 */
package com.iflytek.uvoice;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.iflytek.commonbizhelper.upgrade.UpgradeHelper;
import com.iflytek.domain.user.UserManager;
import com.iflytek.musicplayer.PlayerService;
import com.iflytek.uvoice.helper.AppConfigInitializer;
import com.iflytek.uvoice.helper.CacheManager;
import com.iflytek.uvoice.helper.SunflowerHelper;
import com.iflytek.uvoice.http.result.config.App_upgradeResult;

/**
 * 应用入口：持有全局实例、升级助手和全局数据；图片库在任何页面加载前初始化，其余模块由闪屏页调用initModules启动。
 */
public class UVoiceApplication extends Application {
    private static UVoiceApplication instance;

    private final UpgradeHelper upgradeHelper = new UpgradeHelper();
    private final GlobalData globalData = new GlobalData();
    private boolean modulesInited;

    public static UVoiceApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first, so getInstance is non-null for everything onCreate starts.
        instance = this;
        Fresco.initialize(this);
        // 任何入口（闪屏、链接、系统恢复的页面）发请求前都需要服务地址和登录状态
        AppConfigInitializer.init(this);
        UserManager.getInstance().init(this);

        // 其它模块用sendBroadcast发来的统计事件
        IntentFilter filter = new IntentFilter(SunflowerHelper.ACTION);
        // From API 33 the receiver is registered with RECEIVER_NOT_EXPORTED, so broadcasts from
        // other apps don't reach it.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(new SunflowerHelper(), filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(new SunflowerHelper(), filter);
        }
    }

    /**
     * 启动各模块：缓存和播放服务。多次调用只执行一次。
     */
    public void initModules() {
        if (modulesInited) {
            return;
        }
        // The flag is set before the work, so a second call returns early even if the first one
        // threw.
        modulesInited = true;
        CacheManager.init(this);
        startService(new Intent(this, PlayerService.class));
    }

    public boolean isModulesInited() {
        return modulesInited;
    }

    public UpgradeHelper getUpgradeHelper() {
        return upgradeHelper;
    }

    public GlobalData getGlobalData() {
        return globalData;
    }

    /**
     * 运行期间各页面共享的数据
     */
    public static class GlobalData {
        /** 最近一次升级检查的结果，没有检查或已升级时为null */
        public App_upgradeResult upgradeResult;
    }
}
