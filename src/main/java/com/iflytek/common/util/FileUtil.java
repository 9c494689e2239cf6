/*
 * Static file helpers built on java.io and a few Android media APIs. Most of them report failure
 * as false, null or 0 instead of throwing, and print any IOException. Streams are closed through
 * close, which ignores null and swallows errors. copyFile and writeBytes first create the target's
 * parent folders with prepareFile. Deletion recurses depth-first, so each directory is emptied
 * before it is removed.
 */
package com.iflytek.common.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件操作工具
 */
public class FileUtil {

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * 删除文件或整个目录
     */
    public static boolean delete(String path) {
        // A null path gives false. For a directory, the result is whether the directory itself was
        // deleted after its contents.
        return path != null && delete(new File(path));
    }

    private static boolean delete(File file) {
        // listFiles returns null for a plain file, so the recursion stops there. The results of
        // deleting the children are not checked.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    public static boolean copyFile(File src, File dest) {
        // A null or non-file source, including a directory, is refused up front with false.
        if (src == null || dest == null || !src.isFile()) {
            return false;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            prepareFile(dest.getPath());
            in = new FileInputStream(src);
            // Opening the destination truncates any existing file at that path.
            out = new FileOutputStream(dest);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            close(in);
            close(out);
        }
    }

    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static String getFileName(String path) {
        if (path == null) {
            return null;
        }
        // With no '/', lastIndexOf returns -1, so the whole string comes back. "a/b.mp3" gives
        // "b.mp3", and "a/" gives "".
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * 文件大小，支持content://地址
     */
    public static long getFileSize(Context context, String path) {
        if (path != null && path.startsWith("content://")) {
            // A content URI is sized from the provider's OpenableColumns.SIZE column. No cursor,
            // or no row, gives 0.
            Cursor cursor = context.getContentResolver().query(Uri.parse(path),
                    new String[]{OpenableColumns.SIZE}, null, null, null);
            long size = 0;
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    size = cursor.getLong(0);
                }
                cursor.close();
            }
            return size;
        }
        // File.length returns 0 for a missing file, so an unknown path also gives 0.
        return path == null ? 0 : new File(path).length();
    }

    public static Bitmap getVideoThumbnail(Context context, String path) {
        // MINI_KIND requests the small thumbnail. The result is null when no frame can be read.
        return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
    }

    /**
     * 创建文件所在目录，以便随后写入该文件
     */
    public static boolean prepareFile(String path) {
        File parent = new File(path).getParentFile();
        // True when there is no parent, the parent already exists as a folder, or mkdirs creates
        // it.
        return parent == null || parent.isDirectory() || parent.mkdirs();
    }

    /**
     * 通知媒体库扫描该文件，使其出现在相册/音乐中
     */
    public static void refreshMediaStore(Context context, String path) {
        // The scan is given the application context rather than the caller's context.
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{path}, null, null);
    }

    public static boolean renameFile(File file, String newPath) {
        File dest = new File(newPath);
        // An existing destination is removed first because File.renameTo may refuse to replace a
        // file.
        if (dest.exists()) {
            dest.delete();
        }
        return file.renameTo(dest);
    }

    public static boolean writeBytes(byte[] data, int offset, int length, String path, boolean append) {
        FileOutputStream out = null;
        try {
            prepareFile(path);
            // With append true, the bytes are added to the end of an existing file; with false,
            // the file is truncated first.
            out = new FileOutputStream(path, append);
            out.write(data, offset, length);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            close(out);
        }
    }
}
