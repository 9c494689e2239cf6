/*
 * Pulls a shortened file name out of a URL, strips extensions, and classifies URLs by their scheme
 * prefix.
 */
package com.iflytek.common.util;

public class UrlUtil {
	
	/**
	 * 从url里面解析出文件名
	 */
	public final static String getFileNameFromUrl(String url) {
		String fileName = null;
		if(url==null || "".equalsIgnoreCase(url.trim())){
			fileName = url;
		}else{
			String tmpUrlLC = url.toLowerCase();
			int pos = tmpUrlLC.lastIndexOf("/");
			// A trailing slash means there is no name, so null is returned; with no slash at all
			// pos is -1 and the whole URL is used.
			if (pos == url.length() - 1) {
				fileName = null;
			} else {
				// The tail is lowercased and decoded, then cut to its last seven characters:
				// "Song%20Name.MP3" becomes "song name.mp3" and then "ame.mp3".
				fileName = UrlCodec.decodeUrl(tmpUrlLC.substring(pos + 1));
				int length = fileName.length();
				if (fileName != null && length > 7) {
					// 截取最后七个字符
					fileName = fileName.substring(length - 7);
				}
			}
		}
		return fileName;
	}

	/**
	 * 去除扩展名
	 */
	public static final String stripExtension(String fileName) {
		if (StringUtil.isNotBlank(fileName)) {
			int pos = fileName.lastIndexOf(".");
			// pos > 0 leaves dotfiles intact: "a.b.mp3" becomes "a.b", but ".nomedia" is
			// unchanged.
			if (pos > 0) {
				fileName = fileName.substring(0, pos);
			}
		}
		return fileName;
	}
	
	/**
	 * 是否是资源地址
	 */
	public final static boolean isResourceUrl(String url){
		boolean result=false;
		if(url==null||"".equals(url.trim())){
			return result;
		}
		url = url.trim();
		if(url.startsWith("http://") ||
			url.startsWith("https://") ||
				url.startsWith("res://") ||
				url.startsWith("asset://") ||
				url.startsWith("file://")
				){
			result=true;
		}
		return result;
	}
	
	/**
	 * 是否是HTTP地址
	 */
	public final static boolean isHttpUrl(String url){
		boolean result=false;
		if(url==null||"".equals(url.trim())){
			return result;
		}
		url = url.trim();
		if(url.startsWith("http://")){
			result=true;
		}
		return result;
	}
	
}
