/*
 * Registers an audio file in the media store and makes it the default sound for the given type,
 * then reports the outcome to the listener.
 */
package com.iflytek.ring.setting.core;

import android.content.ContentValues;
import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * 把音频文件设为系统铃声/通知音/闹钟：先登记到媒体库，再设为对应类型的默认铃声
 */
public class RingtoneSetter {

    /**
     * @param type RingtoneManager.TYPE_RINGTONE、TYPE_NOTIFICATION或TYPE_ALARM
     */
    public static void setRingtone(Context context, String filePath, String title, String artist, int type, RingtoneSetListener listener) {
        boolean success = false;
        try {
            File file = new File(filePath);
            if (file.isFile()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
                values.put(MediaStore.MediaColumns.TITLE, title != null ? title : file.getName());
                values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
                values.put(MediaStore.MediaColumns.SIZE, file.length());
                if (artist != null) {
                    values.put(MediaStore.Audio.Media.ARTIST, artist);
                }
                // Each flag is type ANDed with a constant, so TYPE_RINGTONE sets only IS_RINGTONE
                // and TYPE_ALARM only IS_ALARM.
                values.put(MediaStore.Audio.Media.IS_RINGTONE, (type & RingtoneManager.TYPE_RINGTONE) != 0);
                values.put(MediaStore.Audio.Media.IS_NOTIFICATION, (type & RingtoneManager.TYPE_NOTIFICATION) != 0);
                values.put(MediaStore.Audio.Media.IS_ALARM, (type & RingtoneManager.TYPE_ALARM) != 0);
                values.put(MediaStore.Audio.Media.IS_MUSIC, false);
                Uri tableUri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
                // Any existing row with the same path is removed before the insert, so repeated
                // calls don't pile up duplicate entries.
                context.getContentResolver().delete(tableUri, MediaStore.MediaColumns.DATA + "=?",
                        new String[]{file.getAbsolutePath()});
                Uri uri = context.getContentResolver().insert(tableUri, values);
                // Success needs an inserted row. A missing file, a null URI or any exception
                // leaves it false, and the listener is still called, on the calling thread.
                if (uri != null) {
                    RingtoneManager.setActualDefaultRingtoneUri(context, type, uri);
                    success = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (listener != null) {
            listener.onResult(success, type);
        }
    }
}
