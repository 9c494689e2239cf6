/*
 * Produces MD5 digests as 32 lowercase hex characters. It hashes either a string's UTF-8 bytes or
 * a file streamed in 8 KB chunks, and both paths end in toHex.
 */
package com.iflytek.common.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5摘要，结果为32位小写十六进制
 */
public class Md5Util {

    public static String md5(String text) {
        if (text == null) {
            return null;
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            return toHex(digest.digest(text.getBytes("UTF-8")));
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // MD5 and UTF-8 are required on every Java platform, so these exceptions are wrapped
            // as unchecked rather than declared.
            throw new IllegalStateException(e);
        }
    }

    /**
     * 文件内容的MD5，读取失败返回null
     */
    public static String md5File(String path) {
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(path);
            byte[] buffer = new byte[8192];
            int len;
            // Reading in chunks keeps memory use flat whatever the file size. A missing or
            // unreadable file yields null.
            while ((len = in.read(buffer)) > 0) {
                digest.update(buffer, 0, len);
            }
            return toHex(digest.digest());
        } catch (NoSuchAlgorithmException | IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            FileUtil.close(in);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // The shift sign-extends, so the nibble is masked. Byte 0xAB (-85) gives 'a' then 'b',
            // and 0x05 keeps its leading zero as "05".
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
