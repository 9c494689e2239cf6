/*
 * Serializable pair of a sensitive word's text and its level.
 */
package com.iflytek.domain.bean;

import java.io.Serializable;

/**
 * 敏感词：文字和风险等级
 */
public class SensitiveWord implements Serializable {
	public int level;
	public String text;
}
