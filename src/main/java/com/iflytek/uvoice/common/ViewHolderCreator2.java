/*
 * Builds one holder for the given parent view group.
 */
package com.iflytek.uvoice.common;

import android.view.ViewGroup;

/**
 * 装饰器产生器
 */
public interface ViewHolderCreator2<T> {

    T create(ViewGroup parent);
}
