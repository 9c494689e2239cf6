/*
 * Serializable bundle of one offline work waiting for upload: its id, audio address and duration,
 * and background music address, all set as given by the constructor.
 */
package com.iflytek.domain.bean;

import java.io.Serializable;

/**
 * 待上传的离线作品
 */
public class OfflineQryParm implements Serializable {
	public String works_id;
	public String audio_url;
	public String audio_duration;
	public String bgmusic_url;

	public OfflineQryParm(String works_id, String audio_url, String audio_duration, String bgmusic_url) {
		this.works_id = works_id;
		this.audio_url = audio_url;
		this.audio_duration = audio_duration;
		this.bgmusic_url = bgmusic_url;
	}
}
