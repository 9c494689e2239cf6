/*
 * Disk cache of Serializable objects, one named instance per directory under the app's files
 * directory. Each key maps to a file named after its MD5 hash. The file holds a long expiry time
 * in milliseconds (-1 for none) followed by the serialized object. All access to an instance is
 * synchronized; unreadable or expired files are deleted when read, and the read returns null.
 */
package com.iflytek.uvoice.helper;

import android.content.Context;

import com.iflytek.common.util.Md5Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 按键存放可序列化对象的磁盘缓存，每个键一个文件，文件中先存过期时间(-1为永久)再存对象
 */
public class DiskCache {
    /**
     * Registry that makes every call for the same name return the same instance, so
     * synchronization on that instance covers all writers to the directory.
     */
    private static final Map<String, DiskCache> caches = new HashMap<String, DiskCache>();
    private final File dir;

    private DiskCache(File dir) {
        this.dir = dir;
    }

    /** 应用文件目录下名为name的缓存 */
    public static synchronized DiskCache get(Context context, String name) {
        DiskCache cache = caches.get(name);
        if (cache == null) {
            File dir = new File(context.getFilesDir(), name);
            dir.mkdirs();
            cache = new DiskCache(dir);
            caches.put(name, cache);
        }
        return cache;
    }

    private File fileOf(String key) {
        // Hashing turns any key into a valid file name of fixed length.
        return new File(dir, Md5Util.md5(key));
    }

    /**
     * @param seconds 有效时间，-1为永久
     */
    public synchronized void put(String key, Serializable value, int seconds) {
        // Example: seconds 60 at time T gives T + 60000; the 1000L keeps large values from
        // overflowing int, and seconds 0 expires right after the write.
        long expiresAt = seconds < 0 ? -1 : System.currentTimeMillis() + seconds * 1000L;
        File file = fileOf(key);
        // Writing to a temporary file and then renaming it means a reader never sees a
        // half-written entry.
        File tmp = new File(file.getPath() + ".tmp");
        try {
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(tmp));
            try {
                out.writeLong(expiresAt);
                out.writeObject(value);
            } finally {
                out.close();
            }
            if (!tmp.renameTo(file)) {
                // If the rename fails, for example because the target exists and cannot be
                // replaced, the old file is deleted and the rename is tried again.
                file.delete();
                tmp.renameTo(file);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // After a failed write the temporary file is removed and any earlier entry is left
            // unchanged.
            tmp.delete();
        }
    }

    /** 不存在、已过期或无法读出时为null */
    public synchronized Object getAsObject(String key) {
        File file = fileOf(key);
        if (!file.exists()) {
            return null;
        }
        try {
            FileInputStream fis = new FileInputStream(file);
            ObjectInputStream in;
            try {
                in = new ObjectInputStream(fis);
            } catch (IOException e) {
                // Closes the file stream when the object stream header cannot be read, then lets
                // the outer handler delete the file.
                fis.close();
                throw e;
            }
            try {
                long expiresAt = in.readLong();
                // A stored -1 never expires; otherwise the entry is deleted once the current time
                // passes the stored expiry.
                if (expiresAt >= 0 && System.currentTimeMillis() > expiresAt) {
                    file.delete();
                    return null;
                }
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        // Reached only after an exception, so a corrupt file or one whose class can no longer be
        // loaded is removed and does not fail again on the next read.
        file.delete();
        return null;
    }

    public synchronized void remove(String key) {
        fileOf(key).delete();
    }
}
