package com.iflytek.uvoice.res.advancedsetup;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CreateWorkPresenterTest {

    /** 字数统计与长度限制不计停顿标记，编辑框形式和合成形式都不计 */
    @Test
    public void countTextSkipsPauseTags() {
        assertEquals("你好世界", CreateWorkPresenter.cleanText("你好[0.5秒]世界[1秒]"));
        assertEquals("你好世界", CreateWorkPresenter.cleanText("你好[p500]世界[dd2000]"));
    }
}
