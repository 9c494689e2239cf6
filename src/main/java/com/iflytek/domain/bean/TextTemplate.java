/*
 * Copywriting template whose id, name and text come from JSON; isOpen and isSelect are list
 * display state kept out of JSON in both directions.
 */
package com.iflytek.domain.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * 文案模板
 */
public class TextTemplate implements Serializable {
	public String id;
	public String name;
	public String text;

	/** 列表中展开全文 */
	@JSONField(serialize = false, deserialize = false)
	public boolean isOpen;
	/** 列表中被选中 */
	@JSONField(serialize = false, deserialize = false)
	public boolean isSelect;
}
