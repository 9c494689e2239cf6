/*
 * Pairs one item class with the factory that builds its ItemHolder; both fields are
 * package-visible.
 */
package com.iflytek.uvoice.common;

/**
 * MultiTypeListAdapter 的一种数据类型及其装饰器产生器
 */
public class TypedItemBinder<T> {

    final Class<? extends T> type;
    final ViewHolderCreator2<? extends ItemHolder<T>> holderFactory;

    public TypedItemBinder(Class<? extends T> type, ViewHolderCreator2<? extends ItemHolder<T>> holderFactory) {
        this.type = type;
        this.holderFactory = holderFactory;
    }
}
