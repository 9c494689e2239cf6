/*
 * Reads a whole file into a UTF-8 string and writes a string to a file as UTF-8, both as static
 * helpers that return null on failure instead of throwing.
 */
package com.iflytek.uvoice.create.video.encode;

import com.iflytek.common.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ConfigFileReader {
	/**
	 * Returns null for a blank path, a missing file or any read error; otherwise it returns the
	 * full contents, read in 2048-byte chunks and then decoded as UTF-8.
	 */
	public static final String readFile(String filePath) {
		String content = null;
		if (!StringUtil.isBlank(filePath)) {
			File file = new File(filePath);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			FileInputStream fileInputStream = null;
			try {
				fileInputStream = new FileInputStream(file);
				byte[] buffer = new byte[2048];
				int readLen;
				while ((readLen = fileInputStream.read(buffer)) > 0) {
					out.write(buffer, 0, readLen);
				}
				content = out.toString("utf-8");
			} catch (FileNotFoundException e) {

			} catch (IOException e) {

			} finally {
				if (fileInputStream != null) {
					try {
						fileInputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return content;
	}

	/**
	 * Returns the given path only once the bytes are written; a blank path, blank content, or any
	 * open or write error gives null. An existing file is overwritten, not appended to.
	 */
	public static final String writeFile(String filePath, String content) {
		String strFilePath = null;
		if (!StringUtil.isBlank(filePath)
				&& !StringUtil.isBlank(content)) {
			File file = new File(filePath);
			FileOutputStream fileOutputStream = null;
			try {
				fileOutputStream = new FileOutputStream(file);
				fileOutputStream.write(content
						.getBytes("utf-8"));
				strFilePath = filePath;
			} catch (FileNotFoundException e) {

			} catch (IOException e) {

			} finally {
				if (fileOutputStream != null) {
					try {
						fileOutputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return strFilePath;
	}
}
