/*
 * Per-view-type strategy: subclasses create the row view, and the default binding passes the data
 * to views that implement DataBinder and does nothing for other views.
 */
package com.iflytek.uvoice.common.recyclerview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * <p>
 * ItemDelegate
 */
public abstract class ItemDelegate<VIEW extends View, DATA> {

    protected void bindView(VIEW itemView, DATA data, ItemData itemData, int position) {
        if (itemView instanceof DataBinder) {
            ((DataBinder) itemView).bindData(data, itemData, position);
        }
    }

    protected abstract VIEW createView(Context context, ViewGroup parent);
}
