/*
 * One MediaStore audio row as AudioScanner fills it: title, artist, file path, duration and size.
 */
package com.iflytek.commonbizhelper.scan;

/**
 * 扫描到的本地音频
 */
public class ScannedAudio {
    public String name;
    public String singer;
    public String path;
    /** 时长，毫秒 */
    public long duration;
    /** 大小，字节 */
    public long size;
}
