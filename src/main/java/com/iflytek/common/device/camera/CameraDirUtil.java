/*
 * Decides from the running SDK level alone, returning true on API 19 and later.
 */
package com.iflytek.common.device.camera;

import android.os.Build;

public class CameraDirUtil {

    /** 4.4起用ACTION_GET_CONTENT选图，之前用ACTION_PICK */
    public static boolean useGetContent() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }
}
