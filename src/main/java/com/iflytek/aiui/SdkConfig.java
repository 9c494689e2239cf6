package com.iflytek.aiui;

import android.os.Environment;

import com.iflytek.alsa.jni.AlsaJni;
import com.iflytek.cloud.Setting;
import com.iflytek.cloud.thirdparty.aj;
import com.iflytek.cloud.thirdparty.as;

/**
 * Static SDK settings. The root directory is built once, when the class loads, from the external
 * storage path plus "AIUI/".
 */
public final class SdkConfig {
    /**
     * 资源根目录
     *
     */
    private static String rootDir = Environment.getExternalStorageDirectory() + "/AIUI/";

    /**
     * 返回资源根目录路径
     *
     * @return 资源根目录路径
     */
    public static String getRootDir() {
        return rootDir;
    }

    /**
     * 设置log文件根目录
     *
     * @param logDir log文件根目录
     */
    public static void setLogPath(String logDir) {
        aj.a(logDir);
    }

    /**
     * 是否开启log写文件功能
     *
     * @param enabled log写文件功能状态；true 开启，false 关闭
     */
    public static void setLogEnabled(boolean enabled) {
        // Enabling or disabling here always passes -1 for the file size and 0 for both old-file
        // limits.
        setLogOptions(enabled, -1, 0, 0);
    }

    /**
     * 设置log文件属性
     *
     * @param enabled            log写文件功能状态；true 开启，false 关闭
     * @param maxLogFileSize     log文件最大大小
     * @param maxLogFileOldLimit 旧log文件个数
     * @param maxLogFileOldDays  旧log文件最大保存天数
     */
    public static void setLogOptions(boolean enabled, long maxLogFileSize, long maxLogFileOldLimit,
                                     int maxLogFileOldDays) {
        aj.a(enabled, maxLogFileSize, maxLogFileOldLimit, maxLogFileOldDays);
    }

    /**
     * raw音频存储目录。
     */
    private static String rawAudioDir = rootDir + "audio/raw/";

    /**
     * 默认raw音频存储目录
     *
     * @return raw音频存储目录
     */
    public static String getRawAudioDir() {
        // Defaults to rootDir plus "audio/raw/", fixed when the class loads. For example,
        // ".../AIUI/" gives ".../AIUI/audio/raw/".
        return rawAudioDir;
    }

    /**
     * 设置raw音频存储目录。
     *
     * @param rawAudioDir raw音频存储目录
     */
    public static void setRawAudioDir(String rawAudioDir) {
        // Stored as given, with no null or trailing-slash check.
        SdkConfig.rawAudioDir = rawAudioDir;
    }

    /**
     * 设置是否显示调试log；非手机设备同时设置底层log
     */
    public static void setDebugLog(boolean isshow){
        Setting.setShowLog(isshow);
        // The two lower-level log switches change only when SdkInfo reports a non-phone device.
        if(!SdkInfo.isMobilePhone()){
            as.a(isshow);
            AlsaJni.showJniLog(isshow);			
        }
    }

    public static boolean isLogEnabled() {
        return aj.c();
    }
}
