/*
 * Holds one tag's type, name, intro, icon and two int flags, for common use and for being a scene,
 * through plain getters and setters with no checks. KEY is the fixed cache key "key_tag". Unlike
 * Scene's, it is not derived from the class name.
 */
package com.iflytek.domain.bean;

import java.io.Serializable;

/**
 * 标签.
 * 
 */
public class Tag implements Serializable {

	/** 缓存键. */
	public static final String KEY = "key_tag";
	/** 标签类型. */
	private int tagType;
	/** 标签名称. */
	private String tagName;
	/** 标签简介. */
	private String tagIntro;
	/** 标签配图. */
	private String icon;
	/** 是否常用. */
	private int isConst;
	/** 是否场景. */
	private int isScene;

	public int getTagType() {
		return tagType;
	}

	public void setTagType(int tagType) {
		this.tagType = tagType;
	}

	public String getTagName() {
		return tagName;
	}

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}

	public String getTagIntro() {
		return tagIntro;
	}

	public void setTagIntro(String tagIntro) {
		this.tagIntro = tagIntro;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	/**
	 * isConst and isScene are int flags. Nothing here limits them to 0 or 1.
	 */
	public int getIsConst() {
		return isConst;
	}

	public void setIsConst(int isConst) {
		this.isConst = isConst;
	}

	public int getIsScene() {
		return isScene;
	}

	public void setIsScene(int isScene) {
		this.isScene = isScene;
	}

	@Override
	public String toString() {
		// Strings are wrapped in single quotes and ints are not. A null name prints as 'null'.
		return "Tag{" + "tagType=" + tagType + ", tagName='" + tagName + '\'' + ", tagIntro='" + tagIntro + '\'' + ", icon='"
				+ icon + '\'' + ", isConst=" + isConst + ", isScene=" + isScene + '}';
	}
}
