/*
 * Builds the app's folder paths under one of three bases: a VoiceWorks folder at the external
 * storage root, the public DCIM/Camera folder, or the app cache dir. Each getter creates its
 * folder on request through dir and returns a string ending in the separator, so callers can
 * append a file name directly. Subfolder getters go through getRootDir, so asking for one also
 * creates the root. The two recursive helpers walk a tree depth-first, one to delete it and one to
 * total its size.
 */
package com.iflytek.common.system;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 应用目录管理：作品、背景音乐、样音、素材包、裁剪图片等目录。返回的目录路径以"/"结尾并已创建。
 */
public class AppPathManager {
    private static final String ROOT_NAME = "VoiceWorks";
    private static AppPathManager instance;

    public static synchronized AppPathManager getInstance() {
        if (instance == null) {
            instance = new AppPathManager();
        }
        return instance;
    }

    /** 外部缓存目录，不可用时使用内部缓存目录 */
    public static File findExternalCacheDir(Context context) {
        File dir = context.getExternalCacheDir();
        // getExternalCacheDir returns null when shared storage is unavailable, so the internal
        // cache is used instead.
        return dir != null ? dir : context.getCacheDir();
    }

    public String getRootDir() {
        return dir(new File(Environment.getExternalStorageDirectory(), ROOT_NAME));
    }

    public String getWorksDir() {
        // For example, this yields "<external storage>/VoiceWorks/works/". The root's trailing
        // separator does no harm because File normalises the joined path.
        return dir(new File(getRootDir(), "works"));
    }

    public String getBgMusicDir() {
        return dir(new File(getRootDir(), "bgmusic"));
    }

    public String getAudioSampleDir() {
        return dir(new File(getRootDir(), "sample"));
    }

    public String getAudioCacheDir() {
        return dir(new File(getRootDir(), "audiocache"));
    }

    public String getVideoZipDir() {
        return dir(new File(getRootDir(), "videozip"));
    }

    public String getCropImgDir() {
        return dir(new File(getRootDir(), "cropimg"));
    }

    public String getConfigDir() {
        return dir(new File(getRootDir(), "config"));
    }

    /** 系统相册目录，导出的视频放在这里 */
    public String getCameraDir() {
        return dir(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera"));
    }

    public String getWorksCacheDir(Context context) {
        return dir(new File(findExternalCacheDir(context), "works"));
    }

    public String getVideoZipCacheDir(Context context) {
        return dir(new File(findExternalCacheDir(context), "videozip"));
    }

    public String getVideoTempDir(Context context) {
        return dir(new File(findExternalCacheDir(context), "videotemp"));
    }

    /** 删除目录下的全部内容及目录本身 */
    public void deleteRecursively(File file) {
        // listFiles is null for plain files, so those are deleted directly. Children are deleted
        // first because File.delete can only remove an empty directory.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    public long getSizeRecursively(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            // A null list means a plain file or an unreadable or missing path. A file counts its
            // length, and anything else counts 0.
            return file.isFile() ? file.length() : 0;
        }
        long size = 0;
        for (File child : children) {
            size += getSizeRecursively(child);
        }
        return size;
    }

    private static String dir(File dir) {
        if (!dir.isDirectory()) {
            // Nothing happens if the folder already exists. mkdirs also creates any missing parent
            // folders.
            dir.mkdirs();
        }
        return dir.getPath() + File.separator;
    }
}
