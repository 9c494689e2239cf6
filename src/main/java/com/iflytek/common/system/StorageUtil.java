/*
 * True only when external storage is mounted read-write; read-only or removed states give false.
 */
package com.iflytek.common.system;

import android.os.Environment;

public class StorageUtil {

    public static boolean isSdcardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
