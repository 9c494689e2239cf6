/*
 * Ordered list of key/value text pairs; put always appends, even for an existing key, so
 * duplicates stay in the order they were added.
 */
package com.iflytek.domain.network;

import java.util.ArrayList;

/**
 * 有序的请求参数表，值以文本保存
 */
public class ParamMap {
	private final ArrayList<ParamEntry> entries = new ArrayList<ParamEntry>();

	public static class ParamEntry {
		public String key;
		public String value;

		public ParamEntry(String key, String value) {
			this.key = key;
			this.value = value;
		}
	}

	public void put(String key, String value) {
		entries.add(new ParamEntry(key, value));
	}

	public void put(String key, int value) {
		put(key, String.valueOf(value));
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public ArrayList<ParamEntry> entries() {
		return entries;
	}
}
