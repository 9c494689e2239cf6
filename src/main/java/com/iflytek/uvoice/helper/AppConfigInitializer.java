/*
 * Fills the static AppConfig fields other code reads: the backend base URL from the backend.url
 * system property or a built-in default, the app id from resources, fixed version and channel
 * strings, and versionNum from the cached base config.
 */
package com.iflytek.uvoice.helper;

import android.content.Context;

import com.iflytek.addubbing.R;
import com.iflytek.domain.config.AppConfig;
import com.iflytek.uvoice.UVoiceApplication;
import com.iflytek.uvoice.http.result.config.AppBaseConfigResult;
import com.iflytek.uvoice.utils.PreferenceUtil;

public class AppConfigInitializer {

    public static void init(Context context) {
        Boolean flag = (Boolean) PreferenceUtil.get(context, "CHANGENET", false);
        AppConfig.baseUrl = System.getProperty("backend.url", "http://m.voiceapp.example/api-mobile/");
        AppConfig.appId = UVoiceApplication.getInstance().getString(R.string.app_id);
        AppConfig.version = "1.0";
        AppConfig.channel = "10360004";
        // versionNum keeps its previous value when no base config has been cached yet.
        AppBaseConfigResult result = CacheManager.getAppBaseConfig();
        if (result != null) {
            AppConfig.versionNum = result.version_num;
        }
    }
}
