// Stand-in for the speech SDK (not available here): names an offline voice resource for the
// engine's "tts_res_path" parameter (several joined with ";").
package com.iflytek.cloud.util;

import android.content.Context;

public class ResourceUtil {
    public static final String ASSET_PREFIX = "asset:";

    public enum RESOURCE_TYPE {
        assets
    }

    public static String generateResourcePath(Context context, RESOURCE_TYPE type, String path) {
        return ASSET_PREFIX + path;
    }
}
