/*
 * A title-bar activity that puts its page logic in a MyStorePageDelegate and uses the right nav
 * label to switch between edit ("编辑") and delete ("删除"). Back presses and right-label taps go to
 * the delegate, and the activity finishes only when neither edit mode nor the delegate handles the
 * back press.
 */
package com.iflytek.uvoice.user;

import android.os.Bundle;

import com.iflytek.commonactivity.ActivityDelegate;
import com.iflytek.commonactivity.BaseTitleActivity;

public class MyStoreActivity extends BaseTitleActivity
{
    private boolean editMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setEditMode(false);
    }

    @Override
    protected int getLayoutId()
    {
        // Returns the fixed id that the base activity takes as this page's layout.
        return 2;
    }

    @Override
    protected ActivityDelegate createPageDelegate()
    {
        return new MyStorePageDelegate(this);
    }

    @Override
    public void navigateBack()
    {
        // The cast relies on createPageDelegate, which always returns a MyStorePageDelegate.
        MyStorePageDelegate delegate = (MyStorePageDelegate) this.pageDelegate;
        boolean result = delegate.handleBack();

        // Finishes only when edit mode is off and the delegate did not handle the back press
        // itself.
        if ((!editMode) && (!result)) {
            finish();
        }
    }

    @Override
    protected void onRightNavClick()
    {
        if (this.pageDelegate != null) {
            MyStorePageDelegate delegate = (MyStorePageDelegate) this.pageDelegate;
            delegate.onEditClick();
        }
    }

    /**
     * Stores the mode and sets the right label to "删除" while editing and "编辑" otherwise; the
     * navigateBack check reads the stored mode.
     */
    public void setEditMode(boolean isEditMode)
    {
        this.editMode = isEditMode;
        if (isEditMode) {
            rightNavLabel.setText("删除");
        } else {
            rightNavLabel.setText("编辑");
        }
    }
}
