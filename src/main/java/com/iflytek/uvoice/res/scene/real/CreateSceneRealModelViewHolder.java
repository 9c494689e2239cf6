/*
 * Shows a model's tags as a nested vertical list inside one outer list row, reusing the virtual
 * scene layout with its title hidden. A single tag item factory, carrying the shared click
 * listener, is registered once in the constructor. Each bind then builds a fresh adapter over the
 * model's tag list.
 */
package com.iflytek.uvoice.res.scene.real;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.iflytek.addubbing.R;
import com.iflytek.domain.bean.Tag;
import com.iflytek.uvoice.common.CommonRecyclerViewAdapter;
import com.iflytek.uvoice.common.CommonRecyclerViewHolder;
import com.iflytek.uvoice.common.ViewHolderFactory;

public class CreateSceneRealModelViewHolder extends CommonRecyclerViewHolder<CreateSceneRealModel> {

    private final SparseArray<ViewHolderFactory<Tag>> factories = new SparseArray<>();
    private final RecyclerView recyclerView;

    public CreateSceneRealModelViewHolder(Context context, ViewGroup parent, View.OnClickListener clickListener) {
        super(parent, R.layout.create_scene_virtual_layout);
        View layout = itemView.findViewById(R.id.create_scene_virtual_layout);
        layout.findViewById(R.id.item_title).setVisibility(View.GONE);
        recyclerView = (RecyclerView)layout.findViewById(R.id.recyclerview);

        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));

        // Registered under the key Tag.class.hashCode(); the same factories map is passed to every
        // adapter built in onBindItem.
        factories.put(Tag.class.hashCode(), new CreateSceneRealItemFactory(clickListener));
    }

    @Override
    protected void onBindItem(CreateSceneRealModel data) {

        // When tags is null no adapter is set, so the list keeps whatever adapter it had before.
        if (data.tags != null) {
            CommonRecyclerViewAdapter adapter = new CommonRecyclerViewAdapter<Tag>(data.tags, factories);
            recyclerView.setAdapter(adapter);
        }
    }
}
