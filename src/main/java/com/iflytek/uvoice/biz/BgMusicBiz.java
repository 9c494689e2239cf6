/*
 * Loads, scans, filters and saves the list of local audio files offered as background music, and
 * hands the chosen file back to the calling activity. loadMusicList reads the cached list on
 * CacheManager's executor, while startScan runs an AudioScanner whose callbacks turn the scanned
 * files into BgMusic items, save them through CacheManager and report them. Every Callback
 * notification is posted through the presenter's handler. musicList is the state shared by
 * loading, scanning, selection and removal. selectMusic copies the file into the app's music
 * directory before finishing the activity with the result.
 */
package com.iflytek.uvoice.biz;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.iflytek.common.system.AppPathManager;
import com.iflytek.common.util.FileUtil;
import com.iflytek.common.util.Md5Util;
import com.iflytek.commonbizhelper.scan.AudioScanner;
import com.iflytek.commonbizhelper.scan.ScannedAudio;
import com.iflytek.domain.bean.BgMusic;
import com.iflytek.uvoice.biz.BasePresenter;
import com.iflytek.uvoice.helper.CacheManager;
import com.iflytek.uvoice.helper.SunflowerHelper;
import com.iflytek.uvoice.http.result.config.AppBaseConfigResult;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class BgMusicBiz extends BasePresenter implements AudioScanner.Callback {
	private Callback listener;
	/**
	 * Null until loadMusicList or a finished scan assigns it; removeMusic does nothing while it is
	 * null.
	 */
	private ArrayList<BgMusic> musicList;
	/**
	 * Filter thresholds in seconds, kilobytes and megabytes; the constructor replaces all three
	 * whenever a base config is cached.
	 */
	private int minDuration = 20; // 最小时长,20s,秒
	private int minSize = 100; // 最小大小,100k
	public int maxSize = 20;  //最大大小，20M

	public interface Callback {
		void onLocalLoaded(ArrayList<BgMusic> musics);
		void onLoadStart();
		void onListUpdated(ArrayList<BgMusic> musics);
		void onError(int errorType, String localizedMessage);
		void onLoadEnd();
		void onMusicRemoved(BgMusic music);
		void onMusicMissing(BgMusic music);
	}

	// 扫描
	private AudioScanner scanner = null;

	public BgMusicBiz(Context context, Callback listener) {
		super(context);
		this.listener = listener;

		AppBaseConfigResult baseResult = CacheManager.getAppBaseConfig();
		if (baseResult != null) {
			minDuration = baseResult.getLocmusic_duration_min();
			minSize = baseResult.getLocmusic_size_min();
			maxSize = baseResult.getLocmusic_size_max();
		}
	}

	// ========================================= 异步加载本地已扫描出的音频列表
	public void loadMusicList() {
		// The cache is read off the calling thread, and the list is delivered to the listener only
		// through the handler post.
		CacheManager.executeTask(new Runnable() {
			@Override
			public void run() {
				musicList = CacheManager.getLocalBgMusic();
				handler.post(new Runnable() {

					@Override
					public void run() {
						if (listener != null) {
							listener.onLocalLoaded(musicList);
						}
					}

				});
			}
		});
	}

	// =========================================================== 扫描本地音频
	public void startScan(Context context) {
		// Each call creates a new scanner, so a running one should be stopped first; onLoadStart
		// fires right after the start call, before any result arrives.
		scanner = new AudioScanner();
		scanner.start(context, this, true);
		if (listener != null) {
			listener.onLoadStart();
		}
	}

	public void stopScan() {
		// Clearing the field lets stopScan be called twice or before any scan without failing.
		if (scanner != null) {
			scanner.stop();
			scanner = null;
		}
	}

	@Override
	public void onScanError(final int what, final String errStr) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onError(what, errStr);
				}
			}
		});
	}

	@Override
	public void onScanComplete(final ArrayList<ScannedAudio> scanned) {
		// The reversal happens on the scanner's thread, before the list is handed to the handler.
		if (scanned != null && scanned.size() > 0) {
			// 倒叙
			Collections.reverse(scanned);
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				// A new list replaces the old one, so a scan that finds nothing yields an empty
				// list, not a stale one.
				musicList = new ArrayList<>();
				if (scanned != null && scanned.size() > 0) {
					for (ScannedAudio bm : scanned) {
						// With the defaults, a file is kept only if it lasts at least 20000 ms and
						// is between 102400 bytes and 20971520 bytes in size; files under the
						// app's own root directory are dropped too.
						if (bm.path == null
								|| bm.path.startsWith(AppPathManager
								.getInstance().getRootDir()) // 去掉应用内目录的音频
								|| bm.duration < minDuration * 1000 // 去掉小于最小时长
								|| bm.size < minSize * 1024
								|| bm.size > maxSize * 1024 * 1024) { // 去掉大小不在范围内的
							continue;
						}

						BgMusic musicItem = new BgMusic();
						// The id comes from the file name, not the path, so two files with the
						// same name in different folders get the same id.
						musicItem.music_id = Md5Util.md5(bm.name);
						musicItem.music_name = bm.name;
						// Rounds to whole seconds, so 20400 ms becomes 20 and 20500 ms becomes 21.
						musicItem.audio_duration = Math.round(bm.duration / 1000f);
						musicItem.audio_url = bm.path;
						musicItem.mType = 1;
						musicItem.mLocalSrcPath = bm.path;
						musicItem.mSinger = bm.singer;
						musicItem.mSize = bm.size;
						musicList.add(musicItem);
					}
					// Emptied only after every kept entry has been copied into a BgMusic item.
					scanned.clear();
				}

				// The list is saved before the listener sees it, and the selection is reset last
				// because positions in the new list no longer match the old ones.
				CacheManager.saveLocalBgMusic(musicList);
				if (listener != null) {
					listener.onListUpdated(musicList);
				}

				resetSelection();
			}
		});

	}

	@Override
	public void onScanStopped() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onLoadEnd();
				}
			}
		});
	}

	// ========================== 选择音频
	public void selectMusic(BgMusic selectMusic) {
		// A file that was deleted since the scan is reported through onMusicMissing instead of
		// being returned.
		if (FileUtil.exists(selectMusic.mLocalSrcPath)) {
			copyToBgMusicDir(selectMusic);
			// The context is cast to Activity here, so this presenter must be built with an
			// Activity when selectMusic is used.
			Intent intent = new Intent();
			intent.putExtra("bgmusic", selectMusic);
			((Activity) context).setResult(Activity.RESULT_OK, intent);
			((Activity) context).finish();

			Map<String, String> attrs = new HashMap<String, String>();
			attrs.put("name", selectMusic.music_name);
			SunflowerHelper.logEvent(context,
					"0203008_01", attrs);
		} else {
			if (listener != null) {
				listener.onMusicMissing(selectMusic);
			}
		}
	}

	/**
	 * The copy is named by the MD5 of the source path plus ".mp3", so the same source always maps
	 * to the same file, and an existing copy is reused without copying again.
	 */
	public static final void copyToBgMusicDir(BgMusic selectMusic) {
		if (selectMusic != null) {
			// 拷贝到应用内存储空间
			selectMusic.mFilePath = AppPathManager.getInstance().getBgMusicDir()
					+ Md5Util.md5(selectMusic.mLocalSrcPath)
					+ ".mp3";
			if (!FileUtil.exists(selectMusic.getFilePath())) {
				FileUtil.copyFile(new File(
						selectMusic.mLocalSrcPath), new File(selectMusic
						.getFilePath()));
			}
		}
	}

	public void removeMusic(BgMusic music) {
		if (this.musicList != null) {
			// The index is taken before removal, because indexOf would return -1 afterwards; it
			// tells whether the removed item was the selected one.
			int index = this.musicList.indexOf(music);
			this.musicList.remove(music);
			if (listener != null) {
				listener.onMusicRemoved(music);
			}
			if (index == selectedIndex) {
				resetSelection();
			}
			// The shortened list is saved even when the music was not found in it.
			CacheManager.saveLocalBgMusic(this.musicList);
		}
	}
}
