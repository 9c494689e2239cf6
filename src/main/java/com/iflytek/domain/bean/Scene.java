/*
 * Holds one scene's display data and limits: name, intro, icon, maximum text, time and file size,
 * a ring flag, and an actual and an original price. The values are reached only through plain
 * getters and setters. KEY is the lowercased simple class name, so Scene gives "scene". Nothing
 * here checks ranges or ties one field to another.
 */
package com.iflytek.domain.bean;

import java.io.Serializable;

/**
 * 场景.
 * 
 */
public class Scene implements Serializable {
	/** 缓存键. */
	public static final String KEY = Scene.class.getSimpleName().toLowerCase();
	/** 场景编号. */
	private int sceneNo = 0;
	/** 场景名称. */
	private String sceneName;
	/** 场景简介. */
	private String sceneIntro;
	/** 场景配图. */
	private String icon;
	/** 最大字数. */
	private int maxText;
	/** 最大时长. */
	private int maxTime = 48;

	/** 最大文件. */
	private int maxSize;
	/** 是否合成铃声. */
	private int isRing;
	/** 实际价格. */
	private int realAmount;
	/** 原价. */
	private int sourceAmount;

	/**
	 * sceneNo starts at 0 unless a caller sets it.
	 */
	public int getSceneNo() {
		return sceneNo;
	}

	public void setSceneNo(int sceneNo) {
		this.sceneNo = sceneNo;
	}

	public String getSceneName() {
		return sceneName;
	}

	public void setSceneName(String sceneName) {
		this.sceneName = sceneName;
	}

	public String getSceneIntro() {
		return sceneIntro;
	}

	public void setSceneIntro(String sceneIntro) {
		this.sceneIntro = sceneIntro;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public int getMaxText() {
		return maxText;
	}

	public void setMaxText(int maxText) {
		this.maxText = maxText;
	}

	/**
	 * maxTime is the one limit with a non-zero default, 48. maxText and maxSize start at 0.
	 */
	public int getMaxTime() {
		return maxTime;
	}

	/**
	 * Overwrites the default of 48 and accepts any int, including 0 or a negative value.
	 */
	public void setMaxTime(int maxTime) {
		this.maxTime = maxTime;
	}

	public int getMaxSize() {
		return maxSize;
	}

	public void setMaxSize(int maxSize) {
		this.maxSize = maxSize;
	}

	/**
	 * isRing is an int flag, not a boolean. This class gives no meaning to values other than what
	 * callers store.
	 */
	public int getIsRing() {
		return isRing;
	}

	public void setIsRing(int isRing) {
		this.isRing = isRing;
	}

	/**
	 * realAmount and sourceAmount are independent ints. Neither setter enforces realAmount <=
	 * sourceAmount.
	 */
	public int getRealAmount() {
		return realAmount;
	}

	public void setRealAmount(int realAmount) {
		this.realAmount = realAmount;
	}

	public int getSourceAmount() {
		return sourceAmount;
	}

	public void setSourceAmount(int sourceAmount) {
		this.sourceAmount = sourceAmount;
	}

	/**
	 * Strings are wrapped in single quotes and ints are not. A scene with number 3 and name "a"
	 * prints as Scene{sceneNo=3, sceneName='a', ...}. A null string prints as 'null'.
	 */
	@Override
	public String toString() {
		return "Scene{" + "sceneNo=" + sceneNo + ", sceneName='" + sceneName + '\'' + ", sceneIntro='" + sceneIntro + '\''
				+ ", icon='" + icon + '\'' + ", maxText=" + maxText + ", maxTime=" + maxTime + ", maxSize=" + maxSize
				+ ", isRing=" + isRing + ", realAmount=" + realAmount + ", sourceAmount=" + sourceAmount + '}';
	}
}
