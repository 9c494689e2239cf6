/*
 * Builds the holder for one scene cell in the inner grid. Each holder it creates gets the context
 * and click listener passed in here, so all the cells share one listener.
 */
package com.iflytek.uvoice.res.scene.virtual;

import android.content.Context;
import android.view.ViewGroup;

import com.iflytek.domain.bean.Scene;
import com.iflytek.uvoice.common.CommonRecyclerViewHolder;
import com.iflytek.uvoice.common.ViewHolderFactory;

/**
 * 场景item工厂
 *
 */
public class CreateSceneVirtualItemFactory implements ViewHolderFactory {
	private Context context;
	private android.view.View.OnClickListener listener;

	public CreateSceneVirtualItemFactory(Context context, android.view.View.OnClickListener listener) {
		this.context = context;
		this.listener = listener;
	}

	/**
	 * The generic holder is returned as a plain Object; the work is done in createItemHolder.
	 */
	@Override
	public Object create(ViewGroup parent) {
		return createItemHolder(parent);
	}

	public CommonRecyclerViewHolder<Scene> createItemHolder(ViewGroup parent) {

		return new CreateSceneVirtualItemViewHolder(context, parent, listener);
	}
}
