/*
 * Reads audio entries from the external MediaStore on a new thread named AudioScanner and reports
 * the outcome on that thread: the complete list, an error, or a stop. stop() only sets a volatile
 * flag, which scan checks before each row and once more after the cursor is closed.
 */
package com.iflytek.commonbizhelper.scan;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;

/**
 * 从媒体库扫描本地音频，在后台线程执行，回调在扫描线程中进行
 */
public class AudioScanner {
    public static final int ERROR_QUERY = 1;
    private volatile boolean stopped;

    /**
     * @param musicOnly 只取媒体库标记为音乐的文件
     */
    public void start(final Context context, final Callback callback, final boolean musicOnly) {
        // Reset here, so a stop() issued before start has no effect on the new scan.
        stopped = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                scan(context.getApplicationContext(), callback, musicOnly);
            }
        }, "AudioScanner").start();
    }

    public void stop() {
        stopped = true;
    }

    private void scan(Context context, Callback callback, boolean musicOnly) {
        ArrayList<ScannedAudio> result = new ArrayList<ScannedAudio>();
        Cursor cursor = null;
        try {
            // The projection's column order fixes the indexes 0 to 4 read below. Rows come sorted
            // by DATE_ADDED, and musicOnly adds the IS_MUSIC != 0 filter.
            cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
                            MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.SIZE},
                    musicOnly ? MediaStore.Audio.Media.IS_MUSIC + "!=0" : null, null,
                    MediaStore.Audio.Media.DATE_ADDED);
            // A null cursor skips the loop and ends in onScanComplete with an empty list.
            while (cursor != null && cursor.moveToNext()) {
                if (stopped) {
                    callback.onScanStopped();
                    return;
                }
                ScannedAudio audio = new ScannedAudio();
                audio.name = cursor.getString(0);
                audio.singer = cursor.getString(1);
                audio.path = cursor.getString(2);
                audio.duration = cursor.getLong(3);
                audio.size = cursor.getLong(4);
                result.add(audio);
            }
        } catch (Exception e) {
            // Any exception during the query or the row reads reports ERROR_QUERY with its message
            // and drops partial results.
            callback.onScanError(ERROR_QUERY, e.getLocalizedMessage());
            return;
        } finally {
            // Also runs on the early returns, so the cursor is closed on every path.
            if (cursor != null) {
                cursor.close();
            }
        }
        if (stopped) {
            callback.onScanStopped();
        } else {
            callback.onScanComplete(result);
        }
    }

    public interface Callback {
        void onScanComplete(ArrayList<ScannedAudio> scanned);

        void onScanError(int what, String errStr);

        void onScanStopped();
    }
}
