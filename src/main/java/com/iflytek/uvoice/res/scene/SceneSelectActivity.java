/*
 * Title activity whose page delegate depends on the boolean "real" extra: true gives
 * SceneSelectFragment, while false or a missing extra gives SceneSelectPage.
 */
package com.iflytek.uvoice.res.scene;

import com.iflytek.commonactivity.ActivityDelegate;
import com.iflytek.commonactivity.BaseTitleActivity;

/**
 * 选择配音类型：extra "real" 为 true 时宿主 SceneSelectFragment（真人配音类型），否则宿主 SceneSelectPage（合成配音类型）
 */
public class SceneSelectActivity extends BaseTitleActivity {

    @Override
    protected int getLayoutId() {
        // Returns 0, so this activity supplies no layout id.
        return 0;
    }

    @Override
    protected ActivityDelegate createPageDelegate() {
        if (getIntent().getBooleanExtra("real", false)) {
            return new SceneSelectFragment(this);
        }
        return new SceneSelectPage(this);
    }

    @Override
    protected void onRightNavClick() {
    }
}
