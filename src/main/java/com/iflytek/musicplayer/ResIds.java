/*
 * Integer string-resource ids; TtsSource passes delay_dc to Context.getString.
 */
package com.iflytek.musicplayer;

public final class ResIds {

	public static final class StringIds {
		public static final int status_bar_notification_info_overflow = 2131296276;
		public static final int delay_dc = 2131296503;
	}	
	
}
