package com.iflytek.audio;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件读取、写入工具类
 *
 */
public class FileUtils {

    /**
     * 删除文件。
     *
     * @param path
     *            文件路径
     */
    public static final void deleteFile(String path) {
        // A null path or missing file is ignored. The delete result is not checked, so a failed
        // delete passes silently.
        if (path != null) {
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * 写缓冲字节到输出流。
     *
     * @param out
     *            输出流
     * @param buffer
     *            缓冲
     * @param size
     *            长度
     * @throws java.io.IOException
     */
    public static final void writeBytes(FileOutputStream out, byte[] buffer,
                                        int size) throws IOException {
        if (size > 0) {
            // Size is clamped to the buffer length. A zero or negative size, such as a negative
            // encoder code, writes nothing.
            out.write(buffer, 0, size > buffer.length ? buffer.length : size);
        }
    }

    /**
     * 读取输入流到缓冲区;
     *
     * @param fin
     *            输入流
     * @param buffer
     *            缓冲
     * @return 读到缓冲的长度
     * @throws java.io.IOException
     */
    public static final int readBytes(FileInputStream fin, byte[] buffer)
            throws IOException {
        // Returns -1 at end of stream and may return fewer bytes than the buffer holds.
        return fin.read(buffer);
    }

}
