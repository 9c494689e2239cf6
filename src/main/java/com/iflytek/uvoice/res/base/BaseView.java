/*
 * Generic view contract whose only method receives its presenter.
 */
package com.iflytek.uvoice.res.base;

/**
 * 界面接口的公共部分：由Presenter在创建时把自己交给界面
 */
public interface BaseView<T> {
    void setPresenter(T presenter);
}
