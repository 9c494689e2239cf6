package com.iflytek.common.util;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * 兼容更高版本
 */
public class FileUriUtil {
    /**
     * Returns a URI for the file {@code file}: a FileProvider content:// URI on Android N and above,
     * otherwise a file:// URI. Falls back to the file:// URI if the FileProvider lookup fails.
     *
     * @param context Context used to resolve the FileProvider.
     * @param file    File to create the URI for.
     * @return URI for the given file.
     * @throws NullPointerException if any input param is null.
     */
    public static Uri getUriForFile(Context context, File file) {
        if (context == null || file == null) {
            throw new NullPointerException();
        }
        Uri uri = Uri.fromFile(file);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(context.getApplicationContext(), context.getPackageName() + ".fileProvider", file);
            } else {
                uri = Uri.fromFile(file);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uri;
    }
}
