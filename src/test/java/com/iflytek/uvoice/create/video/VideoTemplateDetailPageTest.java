package com.iflytek.uvoice.create.video;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The text rule applied to a template's rewritten texts before audit and synthesis. */
@RunWith(RobolectricTestRunner.class)
public class VideoTemplateDetailPageTest {

    @Test
    public void cleanTextKeepsHanziLettersDigitsAndTheListedPunctuationOnly() {
        assertEquals("新店开业8折,欢迎-光临_！", VideoTemplateDetailPage.cleanText(" 新店@开业<8折>, 欢迎-光临_！? "));
        assertEquals("", VideoTemplateDetailPage.cleanText("  "));
    }
}
