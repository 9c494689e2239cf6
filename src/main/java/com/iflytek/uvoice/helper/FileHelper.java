/*
 * Extracts a zip archive into a directory, streaming each entry through an 8 KB buffer. Entries
 * whose canonical path falls outside the destination make it throw an IOException; files extracted
 * before that point stay on disk.
 */
package com.iflytek.uvoice.helper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 素材包等文件操作
 */
public class FileHelper {

    /** 把zip包解压到目录destDir */
    public static void unzip(String zipPath, String destDir) throws IOException {
        File dest = new File(destDir);
        ZipInputStream in = new ZipInputStream(new FileInputStream(zipPath));
        try {
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File out = new File(dest, entry.getName());
                // Both paths are made canonical so that entries such as "../x" are compared after
                // ".." and links are resolved.
                String base = dest.getCanonicalPath();
                String path = out.getCanonicalPath();
                // Accepts only the destination itself or paths below it; the separator check stops
                // a sibling like "/dest2" from matching the base "/dest".
                if (!path.equals(base) && !path.startsWith(base + File.separator)) {
                    throw new IOException("invalid zip entry " + entry.getName());
                }
                if (entry.isDirectory()) {
                    // Directory entries only create the directory; no data is read for them.
                    out.mkdirs();
                    continue;
                }
                File parent = out.getParentFile();
                // Parent directories are created for files whose directory entry is missing or
                // comes later in the archive.
                if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                    throw new IOException("cannot create " + parent);
                }
                OutputStream os = new FileOutputStream(out);
                try {
                    int n;
                    // ZipInputStream.read stops at the end of the current entry, so this loop
                    // copies exactly one file.
                    while ((n = in.read(buffer)) > 0) {
                        os.write(buffer, 0, n);
                    }
                } finally {
                    os.close();
                }
            }
        } finally {
            in.close();
        }
    }
}
