/*
 * Turns a download error code into user-facing text. The two negative codes are failures raised
 * locally by DownloadTask, and positive values are HTTP status codes passed through from the
 * server.
 */
package com.iflytek.commonbizhelper.download;

/**
 * 下载错误码说明
 */
public class DownloadErrorMessages {
    /** 网络连接或读取失败 */
    public static final int ERROR_NETWORK = -1;
    /** 文件写入失败 */
    public static final int ERROR_FILE = -2;

    public static String getMessage(int errorCode) {
        switch (errorCode) {
            case ERROR_NETWORK:
                return "网络连接失败";
            case ERROR_FILE:
                return "文件写入失败";
            case 403:
                return "没有访问权限";
            case 404:
                return "页面不存在";
            case 500:
            case 502:
            case 503:
                return "服务器错误";
            default:
                // Any other code, e.g. 416, gives the generic failure text with the number in
                // parentheses.
                return "下载失败(" + errorCode + ")";
        }
    }
}
