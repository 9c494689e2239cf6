package com.iflytek.uvoice.common;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

/**
 * RecyclerView 数据装饰器
 * 使用 ViewHolderFactory 来创建一个装饰器后，直接使用 setAdapter(new CommonRecyclerViewAdapter) 添加数据改变，
 * 可以在回调方法 onBindItem(T item) 和 onBindItem(T item, int position) 中对 item 进行扩展。
 */
public abstract class CommonRecyclerViewHolder<T> extends RecyclerView.ViewHolder {

    public CommonRecyclerViewHolder(ViewGroup parent, int layoutRes) {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        super(LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false));
    }

    protected void onBindItem(T item) { }

    /**
     * Default delegates to the one-argument form, so subclasses override whichever they need.
     */
    protected void onBindItem(T item, int position) {
        onBindItem(item);
    }

    /**
     * Final so every bind goes through the overridable onBindItem chain.
     */
    public final void bind(T item, int position) {
        onBindItem(item, position);
    }
}
