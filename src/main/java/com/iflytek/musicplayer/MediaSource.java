/*
 * Abstract source that players query for its SourceType, PlayerType and name; subclasses override
 * the defaults for streaming, seeking, tag, close and prefetch.
 */
package com.iflytek.musicplayer;

import java.io.IOException;

public abstract class MediaSource {

	public static enum SourceType {
		Type_TTS, Type_NOR, TYPE_LOCALTTS, Type_PCM, TYPE_CACHE
	};

	abstract public SourceType getType();
	
	abstract protected boolean sourceMatches(MediaSource src);

	abstract public PlayerType getMediaType();

	abstract public String getName();

	public boolean isStreaming() {
		return false;
	}
	
	/**
	 * sourceMatches runs only for a non-null source of the same SourceType, so it may cast its
	 * argument to its own class.
	 */
	public boolean isSameSource(MediaSource src) {
		if (src != null && getType() == src.getType()) {
			return sourceMatches(src);
		}
		return false;
	}
	
	public boolean isSeekable() {
		return true;
	}

	public void setTag(String tag) {

	}

	public String getTag() {
		return null;
	}

	public void close() throws IOException {
		
	}
	
	public boolean isPrefetch() {
		return false;
	}
}
