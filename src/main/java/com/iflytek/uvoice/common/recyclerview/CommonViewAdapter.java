/*
 * RecyclerView adapter that maps each item's type to a registered ItemDelegate, which builds the
 * row view and binds the item's payload into it. Register delegates and call setData before the
 * list is shown. getItemViewType reads the type from the ItemData at each position, and both
 * create and bind throw IllegalStateException for a type with no delegate. The holder is an
 * anonymous ViewHolder, so all row state lives in the view itself.
 */
package com.iflytek.uvoice.common.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 通用ItemDelegate适配器
 */
public class CommonViewAdapter extends RecyclerView.Adapter {

    protected RecyclerView recyclerView;

    protected List<ItemData> items;

    /**
     * Keyed by view type; registering the same type again replaces the earlier delegate.
     */
    private SparseArray<ItemDelegate> delegates = new SparseArray<>();

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    /**
     * A null list becomes an empty one so later lookups never see null. The list is kept by
     * reference, and no change notification is sent here.
     */
    public void setData(List<ItemData> data) {
        this.items = data != null ? data : new ArrayList<ItemData>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemDelegate delegate = delegates.get(viewType);
        if (delegate == null) {
            throw new IllegalStateException("you should register a IItemDelegate for view type " + viewType);
        }

        View itemView = delegate.createView(parent.getContext(), parent);

        // Item views need RecyclerView.LayoutParams, so views with another params type are
        // converted, keeping their width and height.
        if (itemView.getLayoutParams() == null) {
            // 没有布局参数时, 采用唯一子View的宽高
            if ((itemView instanceof ViewGroup) && ((ViewGroup) itemView).getChildCount() == 1) {
                View child = ((ViewGroup) itemView).getChildAt(0);
                ViewGroup.LayoutParams params = child.getLayoutParams();
                itemView.setLayoutParams(new RecyclerView.LayoutParams(params.width, params.height));
            }
        } else if (!(itemView.getLayoutParams() instanceof RecyclerView.LayoutParams)) {
            ViewGroup.LayoutParams tmp = itemView.getLayoutParams();
            itemView.setLayoutParams(new RecyclerView.LayoutParams(tmp.width, tmp.height));
        }

        return new RecyclerView.ViewHolder(itemView) {};
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        ItemDelegate delegate = delegates.get(viewType);
        if (delegate == null) {
            throw new IllegalStateException("you should register a IItemDelegate for view type " + viewType);
        }

        View itemView = holder.itemView;
        ItemData itemData = items.get(position);
        Object data = itemData.getData();

        delegate.bindView(itemView, data, itemData, position);
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public <VIEW extends View, DATA> void registerDelegate(int viewType, ItemDelegate<VIEW, DATA> delegate) {
        if (delegate == null) {
            throw new IllegalArgumentException("delegate cannot be null");
        }

        delegates.put(viewType, delegate);
    }
}
