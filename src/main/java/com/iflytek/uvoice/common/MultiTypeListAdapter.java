/*
 * Adapts items of several classes to ListView, GridView or Spinner. Each TypedItemBinder pairs a
 * class with an ItemHolder factory. An item's view type is the index of the binder whose class
 * matches it exactly. getView creates a holder from that binder when no view is recycled, reuses
 * the holder that ItemHolder stored in the view's tag when one is, then binds the item and returns
 * the holder's root view.
 */
package com.iflytek.uvoice.common;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 简化 ListView 多种数据显示适配器
 * 可使用与 ListView,GridView,Spinner
 */

public class MultiTypeListAdapter<T> extends BaseAdapter {

    final private ArrayList<T>                      items;
    final private ArrayList<TypedItemBinder<T>>     types;


    public MultiTypeListAdapter(Collection<T> items, List<TypedItemBinder<T>> types) {
        this.items = new ArrayList<>();
        this.types = new ArrayList<>();
        if (items != null && items.size() > 0) {
            this.items.addAll(items);
        }

        if (types != null && types.size() > 0) {
            this.types.addAll(types);
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they shift whenever items are inserted or removed.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // One view type per binder, which keeps every index from getItemViewType in range.
        return types.size();
    }

    @Override
    public int getItemViewType(int position) {
        int count = types.size();
        T item = getItem(position);
        for (int i=0; i<count; i++) {
            TypedItemBinder<T> type = types.get(i);
            // The comparison is exact class identity, so a subclass does not match its parent's
            // binder. With binders [A, B], a B item yields 1, and an unmatched item falls back to
            // BaseAdapter's type 0.
            if (type.type == item.getClass()) {
                return i;
            }
        }
        return super.getItemViewType(position);
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        T item = getItem(position);
        int  i = getItemViewType(position);


        ItemHolder<T>   holder;
        if (convertView == null) {
            holder = types.get(i).holderFactory.create(parent);
        } else {
            // Reuse depends on the list passing back only views of the same type, which it does
            // through getViewTypeCount and getItemViewType.
            holder = (ItemHolder<T>)convertView.getTag();
        }
        holder.bind(item, position, parent);
        return holder.itemView;
    }

    public List<T> getItems() {
        return items;
    }
}
