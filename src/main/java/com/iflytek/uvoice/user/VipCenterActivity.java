/*
 * Hosts the VIP center screen. The activity returns 0 as its layout id and hands its content to a
 * VipCenterPage delegate, and its right nav button does nothing.
 */
package com.iflytek.uvoice.user;

import com.iflytek.commonactivity.ActivityDelegate;
import com.iflytek.commonactivity.BaseTitleActivity;

/**
 * 会员中心：宿主VipCenterPage
 */
public class VipCenterActivity extends BaseTitleActivity {

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected ActivityDelegate createPageDelegate() {
        return new VipCenterPage(this);
    }

    @Override
    protected void onRightNavClick() {
    }
}
