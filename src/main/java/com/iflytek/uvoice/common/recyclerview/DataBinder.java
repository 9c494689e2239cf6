/*
 * Lets an item view receive its payload, ItemData and position from ItemDelegate's default
 * bindView.
 */
package com.iflytek.uvoice.common.recyclerview;

/**
 * <p>
 * 数据绑定接口
 */
public interface DataBinder<DATA> {

    void bindData(DATA data, ItemData itemData, int position);
}
