/*
 * Creates the draft row's view holder with the stored context and attaches the stored draft click
 * listener before returning it.
 */
package com.iflytek.uvoice.res.scene.draft;

import android.content.Context;
import android.view.ViewGroup;

import com.iflytek.uvoice.common.CommonRecyclerViewHolder;
import com.iflytek.uvoice.common.ViewHolderFactory;

public class CreateSceneDraftModelFactory implements ViewHolderFactory<CreateSceneDraftModel> {

    private CreateSceneDraftModelViewHolder.OnDraftClickListener listener;

    private Context context;
    public CreateSceneDraftModelFactory(Context context, CreateSceneDraftModelViewHolder.OnDraftClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public CommonRecyclerViewHolder<CreateSceneDraftModel> create(ViewGroup parent) {
        CreateSceneDraftModelViewHolder viewHolder = new CreateSceneDraftModelViewHolder(context, parent);
        // The listener is set after construction because the constructor takes only the context
        // and parent. It is read only when the latest draft is tapped.
        viewHolder.setListener(listener);
        return viewHolder;
    }
}
