/*
 * Judges emulator use from build constants by matching fixed prefixes and substrings in the
 * fingerprint, model, manufacturer, hardware, product, brand and device.
 */
package com.iflytek.common.system;

import android.os.Build;

/**
 * 模拟器检测：从系统编译信息判断是否运行在模拟器上
 */
public class EmulatorDetector {

    public static boolean isEmulator() {
        // Any single match is enough, except the last clause, which needs both brand and device to
        // start with "generic".
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu")
                || Build.HARDWARE.contains("vbox86")
                || Build.PRODUCT.contains("sdk")
                || Build.PRODUCT.contains("vbox86")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"));
    }
}
