/*
 * Builds ffmpeg command lines and runs them through the native FFMPEGCoder entry point, to prepare
 * a dubbing's audio and attach it to a video. mixAudio can first mute the voice track where clips
 * replace it. It then mixes the clip files, the voice and the background music into one AAC file.
 * Both steps write MD5-named files in the given directories and reuse any that already exist, so
 * repeated calls with the same inputs skip ffmpeg. muxVideo copies the video stream and pairs it
 * with that audio.
 */
package com.iflytek.uvoice.create.video.encode;

import android.util.Log;

import com.iflytek.common.util.FileUtil;
import com.iflytek.common.util.Md5Util;
import com.iflytek.common.util.StringUtil;
import com.iflytek.common.util.UuidGenerator;
import com.iflytek.domain.bean.videocreate.Dubbing;
import com.iflytek.ffmpeg.FFMPEGCoder;

public class MediaMixer {
	/**
	 * Returns the mixed file's path. When no voice file exists it returns the background music
	 * path instead. It returns null for a null dubbing or when either ffmpeg step fails.
	 */
	public String mixAudio(Dubbing dubbing, String dir, String cacheDir) {
		String path = null;
		if (dubbing != null) {
			int error = 0;
			int clipSize = dubbing.clipSize();
			path = dubbing.mVoicePath;
			long time = System.currentTimeMillis();
			if (dubbing.hasModify()) {
				if (StringUtil.isNotBlank(dubbing.mVoicePath) && clipSize > 0) {
					String key = dubbing.mVoicePath;
					for (Dubbing.Clip clip : dubbing.clips) {
						// For example, voice /a/v.aac with one clip from 1000 to 2500 gives the
						// key "/a/v.aac_1000_2500".
						key += "_" + clip.begin + "_" + clip.end;
					}
					path = dir + Md5Util.md5(key)
							+ ".aac";
					// The muted voice is cached by the MD5 of the voice path and the clip time
					// ranges. An existing file is reused as it is.
					if (!FileUtil.exists(path)) {
						// mute the voice track in the ranges covered by clips
						String cmd = "ffmpeg -i " + dubbing.mVoicePath;
						cmd += " -af ";
						for (Dubbing.Clip clip : dubbing.clips) {
							// Clip times are in milliseconds and the ffmpeg time expression uses
							// seconds, so 1500 becomes 1.5.
							float begin = clip.begin / 1000f;
							float end = clip.end / 1000f;
							cmd += String.format("volume=enable='between(t,%1$s,%2$s)':volume=0,", begin, end);
						}
						// Drops the comma after the last volume filter before appending the output
						// path.
						cmd = cmd.substring(0, cmd.length() - 1) + " " + path;
						error = runFfmpeg(cmd);
					}
				}
			}
			if (error != 0) {
				return null;
			}
			Log.e("", "mix1 = " + (System.currentTimeMillis() - time));
			if (StringUtil.isBlank(path) || !FileUtil.exists(path)) {
				path = dubbing.mBgmPath;
			} else {
				String outputPath = audioFileName(dubbing, path, cacheDir);
				if (!FileUtil.exists(outputPath)) {
					int count = 0;
					String cmd = "ffmpeg";
					if (dubbing.hasModify()) {
						// Clip inputs come first, so their ffmpeg input indexes are 0 to
						// clipSize-1, and setAdelay receives that same index.
						for (int i = 0; i < clipSize; ++i) {
							Dubbing.Clip clip = dubbing.getClip(i);
							cmd += " -i " + clip.mFilePath;
							clip.setAdelay(i);
							++count;
						}
					}
					if (StringUtil.isNotBlank(path) && FileUtil.exists(path)) {
						cmd += " -i " + path;
						++count;
					}
					if (StringUtil.isNotBlank(dubbing.mBgmPath) && FileUtil.exists(dubbing.mBgmPath)) {
						cmd += " -i " + dubbing.mBgmPath;
						++count;
					}
					cmd += " -filter_complex ";
					if (dubbing.hasModify()) {
						for (int i = 0; i < clipSize; i++) {
							cmd += dubbing.getClip(i).adelay;
						}
					}
					// The filter references for the voice and music inputs start after the clip
					// inputs, so each input is named by its own index.
					int clipIndex = dubbing.hasModify() ? dubbing.clipSize() : 0;
					for (int i = clipIndex; i < count; ++i) {
						cmd += "[" + i + ":a]";
					}
					if (dubbing.hasModify()) {
						for (int i = 0; i < clipSize; i++) {
							cmd += dubbing.getClip(i).tmpIndex;
						}
					}
					// count is the number of inputs amix combines, and the longest input sets the
					// output length.
					cmd += String.format("amix=inputs=%s:duration=longest:dropout_transition=0", count);
					cmd += " " + outputPath;
					error = runFfmpeg(cmd);
				}
				path = outputPath;
			}
			Log.e("", "mix2 = " + (System.currentTimeMillis() - time));
			if (error != 0) {
				path = null;
			}
		}
		return path;
	}

	/**
	 * For h264 the streams are muxed straight into outputVideo, and ffmpeg's code is returned. Any
	 * other type is muxed into a temporary file with that extension and then remuxed to mp4; the
	 * temporary file is deleted only on success, and any failure returns -1.
	 */
	public int muxVideo(String inputVideo, String inputAudio, String tmpDir, String videoType, String outputVideo) {
		int result = 0;
		if ("h264".equals(videoType)) {
			String cmd = "ffmpeg -i " + inputVideo + " -i " + inputAudio
					+ " -vcodec copy -movflags faststart " + outputVideo;
			result = runFfmpeg(cmd);
		} else {
			String tmpVideo = tmpDir + UuidGenerator.generate()
					+ "." + videoType;
			String cmd = "ffmpeg -i " + inputVideo + " -i " + inputAudio
					+ " -vcodec copy -movflags faststart " + tmpVideo;
			result = runFfmpeg(cmd);
			if (result == 0) {
				cmd = "ffmpeg -i " + tmpVideo
						+ " -vcodec copy -movflags faststart -f mp4 " + outputVideo;
				result = runFfmpeg(cmd);
			}
			if (result == 0) {
				FileUtil.delete(tmpVideo);
			} else {
				result = -1;
			}
		}
		return result;
	}

	/**
	 * Names the cache file by the MD5 of the clip file paths, the voice path and the music path
	 * joined together, so a change in any input gives a different file.
	 */
	private String audioFileName(Dubbing dubbing, String path, String dir) {
		String id = "";
		if (dubbing.hasModify()) {
			for (Dubbing.Clip clip : dubbing.clips) {
				id += clip.mFilePath;
			}
		}
		if (StringUtil.isNotBlank(path)) {
			id += path;
		}
		if (StringUtil.isNotBlank(dubbing.mBgmPath)) {
			id += dubbing.mBgmPath;
		}
		return dir + Md5Util.md5(id) + ".aac";
	}

	private int runFfmpeg(String cmd) {
		Log.e("", "cmdline = " + cmd);
		// Arguments are split on single spaces, so every path placed in the command must be free
		// of spaces.
		String[] ffmpegArgs = cmd.split(" ");
		return FFMPEGCoder.ffmpegcore(ffmpegArgs.length, ffmpegArgs);
	}
}
