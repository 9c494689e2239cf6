/*
 * Reports the SDK version string and the device type; the type is a static value set once when the
 * class loads and is not changed afterwards.
 */
package com.iflytek.aiui;

import com.iflytek.cloud.Version;

import java.util.Locale;

public class SdkInfo {
    private static SdkInfo.DeviceType deviceType;

    /**
     * 返回SDK版本号。
     *
     * @return SDK版本号
     */
    public static String getSdkVersion() {
        String s = Version.getVersion();
        // Keeps only the trailing digits after the last dot, e.g. "a.b.123" becomes "123", giving
        // "4.5.1045.123"; a string without such a suffix stays whole.
        s = s.replaceAll("^.+\\.(\\d+)$", "$1");
        s = "4.5" + ".1045." + s;
        return s;
    }

    /**
     * 获取AIUI所运行的设备类型
     *
     * @return 设备类型名称，可选取值如下：<br/>
     * "mobile_phone"-->手机<br/>
     * "intelligent_hdw"-->智能硬件
     */
    public static String getDeviceTypeName() {
        return deviceType.name().toLowerCase(Locale.ENGLISH);
    }

    public static boolean isMobilePhone() {
        return deviceType == SdkInfo.DeviceType.MOBILE_PHONE;
    }

    static {
        deviceType = SdkInfo.DeviceType.MOBILE_PHONE;
    }

    public static enum DeviceType {
        MOBILE_PHONE,
        INTELLIGENT_HDW;

        private DeviceType() {
        }
    }
}
