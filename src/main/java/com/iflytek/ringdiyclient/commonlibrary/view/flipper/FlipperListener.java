package com.iflytek.ringdiyclient.commonlibrary.view.flipper;

import android.view.View;

/**
 * 轮播切换与点击回调
 */
public interface FlipperListener {
    /**
     * @param index   当前显示的子视图序号
     * @param forward 是否向后翻
     */
    void onChildShown(int index, boolean forward);

    /** 点击当前子视图；返回true表示已处理 */
    boolean onChildClick(View view, int index);
}
