/*
 * Inflates the given layout into the parent without attaching it and wraps the result in a
 * LabelViewHolder, so the same holder works with any layout that has a view with the label id.
 */
package com.iflytek.uvoice.res.home;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.iflytek.domain.bean.Label;
import com.iflytek.uvoice.common.ItemHolder;
import com.iflytek.uvoice.common.ViewHolderCreator2;

public class LabelHolderFactory implements ViewHolderCreator2 {

	private final int layoutRes;

	public LabelHolderFactory(int layout) {
		this.layoutRes = layout;
	}

	@Override
	public ItemHolder<Label> create(ViewGroup parent) {
		return new  LabelViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false));
	}
}
