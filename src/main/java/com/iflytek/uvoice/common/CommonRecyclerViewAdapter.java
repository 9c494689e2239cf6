/*
 * Feeds a RecyclerView from an item list, picking each view type from the hash code of the item's
 * runtime class and using that type as the key into the factory map. onCreateViewHolder builds a
 * holder through the matching factory. onBindViewHolder hands the item and position to the
 * holder's bind, unless binding is paused. The constructor copies the given items, while setItems
 * swaps in the caller's list and redraws everything.
 */
package com.iflytek.uvoice.common;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * RecyclerView 数据适配器
 */
public class CommonRecyclerViewAdapter<T> extends RecyclerView.Adapter {

    /**
     * Static, so one flag is shared by every adapter instance; while true, bindHolder leaves
     * recycled holders showing their previous content.
     */
    private static boolean bindPaused = false;

    final private SparseArray<ViewHolderFactory<T>> holderFactories;
    private ArrayList<T> items = new ArrayList<>();

    public CommonRecyclerViewAdapter(Collection<T> items,
                                     SparseArray<ViewHolderFactory<T>> holderFactories) {
        super();

        this.holderFactories = holderFactories;
        if (items != null && items.size() > 0) {
            this.items.addAll(items);
        }
    }

    public CommonRecyclerViewHolder<T> createHolder(ViewGroup parent, int type) {
        // Every item class shown must have a factory registered under its class hash code;
        // otherwise SparseArray.get returns null.
        return holderFactories.get(type).create(parent);
    }

    public void bindHolder(CommonRecyclerViewHolder<T> holder, int position) {

        if (!bindPaused) {
            holder.bind(items.get(position), position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        return createHolder(parent, type);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((CommonRecyclerViewHolder<T>) holder, position);
    }

    @Override
    public int getItemViewType(int position) {
        // For example, two Song items share one type, Song.class.hashCode(), so their holders can
        // be recycled for each other.
        return items.get(position).getClass().hashCode();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public List<T> getItems() {
        return items;
    }

    /**
     * The given list itself is stored, not copied, and getItems returns it live.
     */
    public void setItems(ArrayList<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }
}
