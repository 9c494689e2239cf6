/*
 * Shows the "新建配音" block: a title and a two-column grid of scenes. The constructor sets up the
 * title, the grid layout manager and the factory for scene cells. Each bind then builds a new
 * adapter over the model's scene list. Clicks on the cells reach the listener given to the
 * constructor through CreateSceneVirtualItemFactory.
 */
package com.iflytek.uvoice.res.scene.virtual;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iflytek.addubbing.R;
import com.iflytek.domain.bean.Scene;
import com.iflytek.uvoice.common.CommonRecyclerViewAdapter;
import com.iflytek.uvoice.common.CommonRecyclerViewHolder;
import com.iflytek.uvoice.common.ViewHolderFactory;

/**
 * 新建配音模块，以两列网格显示场景列表
 */
public class CreateSceneVirtualModelViewHolder extends CommonRecyclerViewHolder<CreateSceneVirtualModel> {
	private Context context;
	private final RecyclerView recyclerView;

	/**
	 * Only one factory is registered, under the key Scene.class.hashCode(). Every new adapter
	 * receives this same map.
	 */
	private final SparseArray<ViewHolderFactory<Scene>> adapterFactories = new SparseArray<ViewHolderFactory<Scene>>();

	public CreateSceneVirtualModelViewHolder(Context context, ViewGroup parent, android.view.View.OnClickListener listener) {
		super(parent, R.layout.create_scene_virtual_layout);
		this.context = context;

		View subscribeContainer = itemView.findViewById(R.id.create_scene_virtual_layout);
		// 标题
		TextView titleView = (TextView) subscribeContainer.findViewById(R.id.item_title).findViewById(android.support.v4.R.id.title);
		titleView.setVisibility(View.VISIBLE);
		titleView.setText("新建配音");

		// 列表
		recyclerView = (RecyclerView) subscribeContainer.findViewById(R.id.recyclerview);
		// Two columns; CreateSceneVirtualItemViewHolder sets its margins on the odd/even position
		// rule to match this.
		GridLayoutManager layoutManager = new GridLayoutManager(context, 2);
		recyclerView.setLayoutManager(layoutManager);

		// adapter factories
		adapterFactories.put(Scene.class.hashCode(), new CreateSceneVirtualItemFactory(context, listener));
	}

	@Override
	protected void onBindItem(CreateSceneVirtualModel item) {

		// With a null scene list the adapter is left unchanged, so the grid keeps whatever it
		// showed before.
		if (item.scenes != null) {
			// 列表适配器
			CommonRecyclerViewAdapter<Scene> subscribeSceneAdapter = new CommonRecyclerViewAdapter<Scene>(item.scenes, adapterFactories);
			recyclerView.setAdapter(subscribeSceneAdapter);
		}
	}

}
