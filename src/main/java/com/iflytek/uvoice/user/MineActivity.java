/*
 * Activity that hosts a single fragment: the base class asks createFragment for its content, and
 * each call returns a new MatrixMineTabFragment.
 */
package com.iflytek.uvoice.user;

import android.content.Intent;

import com.iflytek.commonactivity.BaseFragment;
import com.iflytek.commonactivity.BaseFragmentActivity;

/**
 * 个人中心：宿主MatrixMineTabFragment
 */
public class MineActivity extends BaseFragmentActivity {

    @Override
    protected BaseFragment createFragment(Intent intent) {
        return new MatrixMineTabFragment();
    }
}
