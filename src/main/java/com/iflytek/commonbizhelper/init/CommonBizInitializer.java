/*
 * Initializes Fresco once, using the application context; later calls see hasBeenInitialized and
 * return, so several entry points may call it.
 */
package com.iflytek.commonbizhelper.init;

import android.content.Context;

import com.facebook.drawee.backends.pipeline.Fresco;

/**
 * 公共模块初始化：图片加载库
 */
public class CommonBizInitializer {

    public static void init(Context context) {
        if (!Fresco.hasBeenInitialized()) {
            Fresco.initialize(context.getApplicationContext());
        }
    }
}
