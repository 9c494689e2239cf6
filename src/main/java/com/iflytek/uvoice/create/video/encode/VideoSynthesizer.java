/*
 * Runs local template-video synthesis. start reads the template's dubbing file and keeps only the
 * clips whose text was rewritten. It then synthesizes speech for those clips one at a time through
 * TtsSynthHelper, and ffmpeg converts each result to a .wav file on a background task. When no
 * clips remain, startVideoSynth fills a SynthParam, registers a broadcast receiver and starts
 * SynthVideoService. Progress from the service is forwarded; a non-zero "synthvideo" or "mix"
 * result fails the run, and a zero "mix" result reports the MP4 path. The running flag is shared
 * by all these asynchronous steps: cancel clears it so late callbacks do nothing. release must be
 * called to unregister the receiver.
 */
package com.iflytek.uvoice.create.video.encode;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.alibaba.fastjson.JSON;
import com.iflytek.common.system.AppPathManager;
import com.iflytek.common.util.StringUtil;
import com.iflytek.common.util.UuidGenerator;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.domain.bean.ImageMaterial;
import com.iflytek.domain.bean.Material;
import com.iflytek.domain.bean.SynthInfo;
import com.iflytek.domain.bean.TextMaterial;
import com.iflytek.domain.bean.VideoTemplate;
import com.iflytek.domain.bean.videocreate.Dubbing;
import com.iflytek.domain.bean.videocreate.Subtitle;
import com.iflytek.domain.bean.videocreate.VideotmpConfig;
import com.iflytek.ffmpeg.FFMPEGCoder;
import com.iflytek.uvoice.helper.CacheManager;
import com.iflytek.uvoice.helper.LyricParser;
import com.iflytek.uvoice.helper.TtsSynthHelper;
import com.iflytek.uvoice.service.SynthVideoService;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 本地模板视频合成：把改写的文字合成语音，连同替换的图片、字幕和模板配音交给SynthVideoService，
 * 由它编码视频、混音并合并成MP4，进度和结果经广播传回。
 */
public class VideoSynthesizer implements TtsSynthHelper.SynthCallback {

	public interface VideoSynthesizerListener {
		void onSynthProgress(int progress);

		void onSynthSuccess(String file);

		void onSynthFailed();
	}

	/**
	 * Read by findText, collectImages, collectTexts and the duration fallback, so it must be set,
	 * normally through start, before synthesis reaches those methods.
	 */
	public VideotmpConfig config;

	private AnimationActivity activity;
	private VideoTemplate template;
	private VideoSynthesizerListener listener;
	private int duration;
	private boolean watermark;
	/**
	 * True from start until success, failure or cancel; every TTS, ffmpeg and broadcast callback
	 * checks it before acting.
	 */
	private boolean running;

	private Dubbing dubbing;
	/**
	 * FIFO queue of rewritten clips still waiting for speech; currentClip is the one being
	 * synthesized now.
	 */
	private List<Dubbing.Clip> pendingClips = new ArrayList<Dubbing.Clip>();
	private Dubbing.Clip currentClip;
	private TtsSynthHelper ttsHelper;
	/**
	 * Non-null only while the service is working on a run; it lets cancel know it has to stop the
	 * service, and the receiver uses it to build the output path.
	 */
	private SynthParam synthParam;
	private BroadcastReceiver resultReceiver;

	public VideoSynthesizer(AnimationActivity activity, VideoTemplate template, VideoSynthesizerListener listener) {
		this.activity = activity;
		this.template = template;
		this.listener = listener;
	}

	public void setConfig(VideotmpConfig config) {
		this.config = config;
	}

	/** 模板视频时长，毫秒 */
	public void setDuration(int duration) {
		this.duration = duration;
	}

	/** 编辑过的图片存放目录 */
	public String getImageDir() {
		// Creates the "edit" subdirectory under the template's material path on demand and returns
		// it with a trailing separator, ready for a file name to be appended.
		File dir = new File(template.mMaterialFilePath, "edit");
		dir.mkdirs();
		return dir.getPath() + File.separator;
	}

	public void start(VideotmpConfig config, boolean watermark) {
		// Stops any earlier run's TTS or service before the fields are reused; cancel also sets
		// running to false, which is then set back to true.
		cancel();
		this.config = config;
		this.watermark = watermark;
		this.running = true;
		// Returns null when the template has no dubbing file, in which case no speech is
		// synthesized and audioSources is null.
		dubbing = readDubbing();
		pendingClips.clear();
		if (dubbing != null && dubbing.clips != null) {
			// 只保留改写过文字的片段：这些片段的原声被静音，换成新合成的语音
			Iterator<Dubbing.Clip> it = dubbing.clips.iterator();
			while (it.hasNext()) {
				Dubbing.Clip clip = it.next();
				TextMaterial text = findText(clip.mId);
				if (text != null && StringUtil.isNotBlank(text.destinate)) {
					clip.setResource(text.destinate);
					clip.anchor = text.anchor;
					clip.speed = text.speed;
					clip.volumn = text.volumn;
					pendingClips.add(clip);
				} else {
					// Removal edits dubbing.clips itself, so the Dubbing later passed as
					// audioSources holds only the rewritten clips.
					it.remove();
				}
			}
		}
		// With no rewritten clips this goes straight to video synthesis.
		synthNextClip();
	}

	public void cancel() {
		running = false;
		if (ttsHelper != null) {
			ttsHelper.cancel();
			ttsHelper = null;
		}
		if (synthParam != null) {
			// The service is stopped only after startVideoSynth has run and before success or
			// failure clears synthParam.
			activity.stopService(new Intent(activity, SynthVideoService.class));
			synthParam = null;
		}
	}

	public void release() {
		cancel();
		if (resultReceiver != null) {
			// The receiver stays registered across runs; only release removes it.
			activity.unregisterReceiver(resultReceiver);
			resultReceiver = null;
		}
	}

	private Dubbing readDubbing() {
		String text = ConfigFileReader.readFile(template.mMaterialFilePath + VideotmpConfig.DUBBING_FILENAME);
		if (StringUtil.isBlank(text)) {
			return null;
		}
		Dubbing d = JSON.parseObject(text, Dubbing.class);
		if (d != null) {
			// Both paths are set to the template directory before parser() so the clips' audio can
			// be found there.
			d.setBgmPath(template.mMaterialFilePath);
			d.setVoicePath(template.mMaterialFilePath);
			d.parser();
		}
		return d;
	}

	private TextMaterial findText(String id) {
		if (id != null && config != null && config.materials != null) {
			for (Material m : config.materials) {
				// Matches on the material's source, not its id, and returns the first matching
				// text material.
				if (m instanceof TextMaterial && id.equals(m.source)) {
					return (TextMaterial) m;
				}
			}
		}
		return null;
	}

	/** 逐个合成改写片段的语音，全部完成后开始视频合成 */
	private void synthNextClip() {
		if (!running) {
			return;
		}
		if (pendingClips.isEmpty()) {
			startVideoSynth();
			return;
		}
		// Taking from the head keeps clips in the order they appear in the dubbing file.
		currentClip = pendingClips.remove(0);
		SynthInfo info = new SynthInfo();
		info.speaker_no = currentClip.anchor;
		info.speaking_text = currentClip.resource;
		info.speaking_rate = String.valueOf(currentClip.speed);
		info.speaking_volumn = String.valueOf(currentClip.volumn);
		// This object is the callback, so the result arrives in onComplete or onError.
		ttsHelper = new TtsSynthHelper(activity, info, LyricParser.parseLyric(info.speaking_text), false, this);
		ttsHelper.start();
	}

	@Override
	public void onProgress(int percent) {
	}

	/** cachePath为合成结果（WAV），转存为.wav文件供混音读取 */
	@Override
	public void onComplete(final String cachePath, String pcmPath) {
		CacheManager.executeTask(new Runnable() {
			@Override
			public void run() {
				// Example: cachePath "/c/a1" gives wavPath "/c/a1.wav" and the argument list
				// ffmpeg, -y, -i, /c/a1, /c/a1.wav; -y lets ffmpeg overwrite an existing file.
				final String wavPath = cachePath + ".wav";
				String[] cmd = ("ffmpeg -y -i " + cachePath + " " + wavPath).split(" ");
				// Runs on a CacheManager task, off the UI thread; a result of 0 means success, and
				// the outcome is handed back to the UI thread.
				final int result = FFMPEGCoder.ffmpegcore(cmd.length, cmd);
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A cancel or a restart while ffmpeg was running makes this a no-op.
						if (running && currentClip != null) {
							if (result != 0) {
								fail();
								return;
							}
							currentClip.mFilePath = wavPath;
							ttsHelper = null;
							// Moves to the next clip only after this clip's .wav path is recorded,
							// so the clips are synthesized one at a time.
							synthNextClip();
						}
					}
				});
			}
		});
	}

	@Override
	public void onError(int code) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (running) {
					fail();
				}
			}
		});
	}

	private void startVideoSynth() {
		SynthParam param = new SynthParam();
		param.videoSource = template.mMaterialFilePath;
		param.videoTemplate = template.mMaterialFilePath + VideotmpConfig.CONFIG_FILENAME;
		param.videoTimeline = collectImages();
		param.videoEffects = collectTexts();
		// Precedence is setDuration's value, then config.duration, then the dubbing length, then
		// 0. Example: duration 0 and config.duration 15000 give 15000.
		param.duration = duration > 0 ? duration : (config.duration > 0 ? config.duration
				: (dubbing != null ? dubbing.getDuration() : 0));
		param.width = 640;
		param.height = 360;
		param.watermark = watermark;
		param.audioSources = dubbing;
		param.outputDir = AppPathManager.getInstance().getVideoTempDir(activity);
		param.outputName = UuidGenerator.generate() + ".mp4";
		synthParam = param;

		// The receiver is registered before the service starts so that early progress broadcasts
		// are not lost.
		registerResultReceiver();
		Intent intent = new Intent(activity, SynthVideoService.class);
		intent.putExtra("action", "synth");
		intent.putExtra("synthparam", param);
		activity.startService(intent);
	}

	private String[] collectImages() {
		List<String> images = new ArrayList<String>();
		if (config.materials != null) {
			for (Material m : config.materials) {
				if (m instanceof ImageMaterial) {
					ImageMaterial image = (ImageMaterial) m;
					// Uses the user's replacement image when there is one, otherwise edit_ref; the
					// order of the template materials is kept.
					images.add(StringUtil.isNotBlank(image.mDesImgPath) ? image.mDesImgPath : image.edit_ref);
				}
			}
		}
		return images.toArray(new String[images.size()]);
	}

	/** 字幕：有字幕文件时逐行替换改写的文字，否则用各文字素材 */
	private String[] collectTexts() {
		List<String> texts = new ArrayList<String>();
		String subtitles = ConfigFileReader.readFile(template.mMaterialFilePath + VideotmpConfig.SUBTITLE_FILENAME);
		if (StringUtil.isNotBlank(subtitles)) {
			// Splits on both "\n" and "\r\n" line endings, and skips blank lines.
			for (String line : subtitles.split("\r?\n")) {
				if (StringUtil.isBlank(line)) {
					continue;
				}
				Subtitle subtitle = new Subtitle(line);
				TextMaterial text = findText(subtitle.id);
				if (text != null && StringUtil.isNotBlank(text.mDesReplaceable) && subtitle.replaceStr != null) {
					// The frame prefix is stripped from the original line before replaceStr is
					// swapped for the rewritten text; lines without a match keep their original
					// text.
					subtitle.targetStr = subtitle.original.substring(subtitle.frame.length())
							.replace(subtitle.replaceStr, text.mDesReplaceable);
				}
				texts.add(subtitle.getLine());
			}
		} else if (config.materials != null) {
			for (Material m : config.materials) {
				if (m instanceof TextMaterial) {
					TextMaterial text = (TextMaterial) m;
					// Without a subtitle file, each text material contributes its rewritten text,
					// or its original text when nothing was rewritten.
					texts.add(StringUtil.isNotBlank(text.destinate) ? text.destinate : text.original);
				}
			}
		}
		return texts.toArray(new String[texts.size()]);
	}

	private void registerResultReceiver() {
		// Registering only once keeps a second run from adding a duplicate receiver.
		if (resultReceiver != null) {
			return;
		}
		resultReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Drops broadcasts that arrive after success, failure or cancel.
				if (!running || synthParam == null) {
					return;
				}
				String action = intent.getAction();
				// A broadcast without a result counts as -1, which is treated as a failure.
				int result = intent.getIntExtra("result", -1);
				if ("updateprogress".equals(action)) {
					if (listener != null) {
						listener.onSynthProgress(intent.getIntExtra("progress", 0));
					}
				} else if ("synthvideo".equals(action)) {
					// A zero result here is not reported; success is reported only after the "mix"
					// step.
					if (result != 0) {
						fail();
					}
				} else if ("mix".equals(action)) {
					if (result == 0) {
						String file = synthParam.outputDir + synthParam.outputName;
						running = false;
						synthParam = null;
						if (listener != null) {
							listener.onSynthSuccess(file);
						}
					} else {
						fail();
					}
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("updateprogress");
		filter.addAction("synthvideo");
		filter.addAction("mix");
		if (Build.VERSION.SDK_INT >= 33) {
			// On API 33 and above the export flag is required, and NOT_EXPORTED keeps broadcasts
			// from other apps out.
			activity.registerReceiver(resultReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			activity.registerReceiver(resultReceiver, filter);
		}
	}

	private void fail() {
		// Clearing running and synthParam makes any later TTS or service callbacks for this run
		// no-ops.
		running = false;
		synthParam = null;
		if (listener != null) {
			listener.onSynthFailed();
		}
	}
}
