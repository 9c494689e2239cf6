package com.iflytek.uvoice.common;

import android.view.View;
import android.view.ViewGroup;

/**
 * List 数据装饰器
 * 使用 ViewHolderCreator2 来创建一个装饰器后，直接使用 setAdapter 添加数据改变，
 * 可以在回调方法 bindWithGroup(T item, int position, ViewGroup container) 中对 item 进行扩展。
 */

public abstract class ItemHolder<T> {

    public final View itemView;

    protected ItemHolder(View root) {
        itemView = root;
        // getView reads this tag back from convertView; replacing the tag breaks reuse.
        root.setTag(this);
    }

    /**
     * Bind chain is bindWithGroup, then bindPosition, then onBindItem; override the outermost
     * level that needs the extra arguments.
     */
    protected void bindWithGroup(T item, int position, ViewGroup container) {
        bindPosition(item, position);
    }

    protected void bindPosition(T item, int position) {
        onBindItem(item);
    }

    protected void onBindItem(T item) { }

    final void bind(T item, int position, ViewGroup container) {
        bindWithGroup(item, position, container);
    }
}
