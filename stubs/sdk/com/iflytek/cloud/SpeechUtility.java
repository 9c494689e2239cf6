// Stand-in for the speech SDK (not available here): the SDK's one-time set-up, which must come
// before an engine is created.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    private static SpeechUtility utility;
    private final String params;

    private SpeechUtility(String params) {
        this.params = params;
    }

    /** params such as "appid=..." */
    public static synchronized SpeechUtility createUtility(Context context, String params) {
        if (utility == null) {
            utility = new SpeechUtility(params);
        }
        return utility;
    }

    static synchronized SpeechUtility getUtility() {
        return utility;
    }
}
