/*
 * Shows a saved video work from the "vodeo_works_detail" extra in a VideoWorkDetailPage and labels
 * the right nav item for sharing. Tapping that item starts the page's action 3 and logs an event.
 * The page is also kept in shareMenu, so later clicks and orientation changes can reach it.
 */
package com.iflytek.uvoice.create.video;

import android.content.res.Configuration;

import com.iflytek.addubbing.R;
import com.iflytek.commonactivity.ActivityDelegate;
import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.domain.bean.VideoWorks;
import com.iflytek.uvoice.helper.SunflowerHelper;

public class VideoWorksDetailActivity extends BaseTitleActivity {

    private VideoWorkDetailPage shareMenu;

    @Override
    protected int getLayoutId() {
        return 2;
    }

    @Override
    protected ActivityDelegate createPageDelegate() {
        VideoWorks detail = (VideoWorks) getIntent().getSerializableExtra("vodeo_works_detail");
        VideoWorkDetailPage page = null;

        if (detail != null) {
            shareMenu = new VideoWorkDetailPage(this, detail);
            page = shareMenu;

            rightNavLabel.setText(getString(R.string.work_menu_share));
        }

        return page;
    }

    @Override
    protected void onRightNavClick() {
        // Without the detail extra shareMenu stays null, so the click does nothing.
        if (shareMenu != null) {
            shareMenu.startAction(3);
            SunflowerHelper.logEvent(this, "0811005_01");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Orientation is passed on with the title layout only when a page was built.
        if (shareMenu != null) {
            shareMenu.applyOrientation(newConfig, titleLayout);
        }
    }
}
