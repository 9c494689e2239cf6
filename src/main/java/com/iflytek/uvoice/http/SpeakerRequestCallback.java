package com.iflytek.uvoice.http;

import com.iflytek.domain.bean.Speaker;
import com.iflytek.http.core.RequestListener;

/**
 * A request listener that keeps the speaker the request was made for.
 */
public abstract class SpeakerRequestCallback implements RequestListener {

	private final Speaker speaker;

	public SpeakerRequestCallback(Speaker speaker) {
		this.speaker = speaker;
	}

	public Speaker getSpeaker() {
		return speaker;
	}
}
