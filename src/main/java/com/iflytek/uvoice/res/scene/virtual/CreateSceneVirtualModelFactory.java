/*
 * Builds the holder for the "新建配音" block. Each holder gets the same context and click listener,
 * and the listener is passed on to the scene cells inside the block.
 */
package com.iflytek.uvoice.res.scene.virtual;

import android.content.Context;
import android.view.ViewGroup;

import com.iflytek.uvoice.common.CommonRecyclerViewHolder;
import com.iflytek.uvoice.common.ViewHolderFactory;

/**
 * 新建配音模块工厂
 *
 */
public class CreateSceneVirtualModelFactory implements ViewHolderFactory {
	private Context context;
	private final android.view.View.OnClickListener listener;

	public CreateSceneVirtualModelFactory(Context context, android.view.View.OnClickListener listener) {
		this.context = context;
		this.listener = listener;
	}

	@Override
	public Object create(ViewGroup parent) {
		return createModelHolder(parent);
	}

	/**
	 * The returned holder is generic over CreateSceneVirtualModel, the item type this block binds.
	 */
	public CommonRecyclerViewHolder<CreateSceneVirtualModel> createModelHolder(ViewGroup parent) {

		return new CreateSceneVirtualModelViewHolder(context, parent, listener);
	}
}
