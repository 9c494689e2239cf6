package com.iflytek.uvoice.create;

import android.os.Bundle;
import android.view.View;

import com.iflytek.commonactivity.ActivityDelegate;
import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.uvoice.helper.SunflowerHelper;
import com.iflytek.uvoice.user.DraftBoxDelegate;

/**
 * Draft list screen. The right nav label reads "删除" in edit mode and "编辑" otherwise.
 */
public class DraftBoxActivity extends BaseTitleActivity {
    private boolean isEditMode = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setEditMode(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SunflowerHelper.logEvent(this, "FT06004");
    }
    @Override
    protected int getLayoutId() {
        return 2;
    }

    @Override
    protected ActivityDelegate createPageDelegate() {
        return new DraftBoxDelegate(this);
    }

    /**
     * Back in edit mode leaves edit mode and brings back the left nav icon in place of its label;
     * otherwise it leaves the page.
     */
    @Override
    public void navigateBack() {
        boolean hasData = ((DraftBoxDelegate)pageDelegate).handleBack();
        if (isEditMode || hasData) {
            leftNavIcon.setVisibility(View.VISIBLE);
            leftNavLabel.setVisibility(View.GONE);
        } else {
            finish();
        }
    }

    @Override
    protected void onRightNavClick() {
        // Swaps the left icon for its label, then enters edit mode or deletes the checked drafts.
        leftNavIcon.setVisibility(View.GONE);
        leftNavLabel.setVisibility(View.VISIBLE);
        if (pageDelegate != null) {
            ((DraftBoxDelegate)pageDelegate).onEditClick();
        }
    }
    
    public void setEditMode(boolean editMode) {
        this.isEditMode = editMode;
        if (editMode) {
            rightNavLabel.setText("删除");
        } else {
            rightNavLabel.setText("编辑");
        }
    }
}
