package com.iflytek.musicplayer;

import android.content.Context;

import com.iflytek.common.system.AppPathManager;
import com.iflytek.common.util.StringUtil;
import com.iflytek.musicplayer.proxy.ProxyServer;

/**
 * Base for TTS sources. A cache key exists only when a background music URL is given.
 */
public abstract class TtsSource extends MediaSource {

	private ProxyServer bgMusicProxy;

	protected String text;
	protected String cacheKey;
	private long startMs;
	private long endMs;
	private float bgMusicVolume;
	private String tag;

	public TtsSource(String text, Context context, String bgMusicUrl, String bgMusicDir, String bgMusicFileName) {

		this.text = text;

		// With a blank bgMusicUrl, no ProxyServer is made and cacheKey stays null, so TtsPlayer plays
		// through the engine alone.
		if (StringUtil.isNotBlank(bgMusicUrl)) {
			bgMusicProxy = new ProxyServer();
			bgMusicProxy.init(bgMusicDir,
					bgMusicUrl,
					bgMusicFileName,
					1024,
					500,
					200,
					context,
					true,
					"user",
					"123",
					false,
					false,
					AppPathManager.findExternalCacheDir(context).getPath(),
					context.getString(ResIds.StringIds.delay_dc)
			);
			cacheKey = this.bgMusicProxy.getCacheKey();
		}
	}

	@Override
	public SourceType getType() {
		return SourceType.Type_TTS;
	}

	@Override
	public String getName() {
		return this.text;
	}

	public String getCacheKey() {
		return this.cacheKey;
	}

	/**
	 * startMs and endMs are used by TtsPlayer as handler delays in milliseconds.
	 */
	public void setPlaybackParams(long startMs, long endMs, float bgMusicVolume) {
		this.startMs = startMs;
		this.endMs = endMs;
		this.bgMusicVolume = bgMusicVolume;
	}

	public long getStartMs() {
		return this.startMs;
	}

	public long getEndMs() {
		return this.endMs;
	}

	public float getBgMusicVolume() {
		return this.bgMusicVolume;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getTag() {
		return this.tag;
	}
}
