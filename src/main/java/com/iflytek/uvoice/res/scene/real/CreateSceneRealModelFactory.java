/*
 * Creates the holder for the scene section, passing the stored context for the inner list's layout
 * manager and a click listener that reaches each tag item.
 */
package com.iflytek.uvoice.res.scene.real;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.iflytek.uvoice.common.CommonRecyclerViewHolder;
import com.iflytek.uvoice.common.ViewHolderFactory;

public class CreateSceneRealModelFactory implements ViewHolderFactory<CreateSceneRealModel> {

    private final View.OnClickListener clickListener;
    private Context context;

    public CreateSceneRealModelFactory(Context context, View.OnClickListener clickListener) {
        this.context = context;
        this.clickListener = clickListener;
    }

    @Override
    public CommonRecyclerViewHolder<CreateSceneRealModel> create(ViewGroup parent) {
        return new CreateSceneRealModelViewHolder(context, parent, clickListener);
    }
}
