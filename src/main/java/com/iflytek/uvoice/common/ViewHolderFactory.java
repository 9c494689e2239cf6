package com.iflytek.uvoice.common;

/**
 * ViewHolder 产生器
 */
public interface ViewHolderFactory<T> extends ViewHolderCreator2<CommonRecyclerViewHolder<T> > {

}
