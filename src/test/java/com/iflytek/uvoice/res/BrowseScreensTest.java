/*
 * Drives the screens reached from the home tab under Robolectric against catalogue data added to
 * the server, with shadows for native loading and scrolling. Views are searched by exact text
 * through findText, and pageWith finds which created pager page shows a text. Both paging tests
 * fill a list of 20 rows plus a footer and hand it to loadsTheLastPageAtTheEnd, which scrolls to
 * the end, waits for the remaining 3 rows, then scrolls again and waits for the no-more footer.
 */
package com.iflytek.uvoice.res;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iflytek.addubbing.R;
import com.iflytek.domain.bean.VideoTemplate;
import com.iflytek.uvoice.create.video.VideoDetailActivity;
import com.iflytek.uvoice.user.ScreenTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The lists reached from the home tab: a tag's sample works page by page, the speakers of each tag, the video templates page by page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {com.iflytek.uvoice.ShadowSoLoader.class, com.iflytek.uvoice.ShadowScroller.class})
public class BrowseScreensTest extends ScreenTestBase {

    // Depth-first search that returns the first TextView whose text, as a plain string, equals the
    // given one; hidden views are searched too, and null means no match in the whole tree.
    public static TextView findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aTagsSampleListLoadsItsNextPageAtTheEnd() throws Exception {
        // The 22 works added here make the 23 works of the tag that the first-page count below
        // relies on.
        for (int i = 0; i < 22; i++) {
            server.addCatalogueItem("works", "{\"works_id\":\"p" + i + "\",\"works_name\":\"促销" + i
                    + "\",\"works_type\":1,\"tags\":[\"促销\"],\"labels\":[]}");
        }
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("uvoice://action/worklist?tag=促销&t=3"));
        StartUpClientTransitActivity router = Robolectric.buildActivity(StartUpClientTransitActivity.class, link).create().get();
        // The router turns the worklist link into a start of the category page, which carries the
        // tag on.
        Intent next = org.robolectric.Shadows.shadowOf(router).getNextStartedActivity();
        final CategoryDetailActivity page = Robolectric.buildActivity(CategoryDetailActivity.class, next).setup().get();
        final RecyclerView list = (RecyclerView) page.findViewById(R.id.sample_tab_rv);
        // the first page: 20 of the 23 works of the tag, and the footer
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 21);
        loadsTheLastPageAtTheEnd(list);
    }

    @Test
    public void aProgrammesSampleListShowsItsWorksByItsId() throws Exception {
        // a programme's push opens its samples: the works of its categories, whatever its name
        com.iflytek.domain.bean.Prog prog = new com.iflytek.domain.bean.Prog();
        // The id picks the works; the name is set only to show it plays no part.
        prog.prog_id = "1";
        prog.prog_name = "首页推荐";
        final SampleActivity page = Robolectric.buildActivity(SampleActivity.class,
                new Intent(org.robolectric.RuntimeEnvironment.getApplication(), SampleActivity.class).putExtra("prog", prog)).setup().get();
        waitUntil(() -> findText(page.getWindow().getDecorView(), "新年祝福") != null);
        assertEquals("100次采用", ((TextView) page.findViewById(R.id.use_count)).getText().toString());
    }

    /** The pager's page that shows the text. */
    private static View pageWith(ViewPager pager, String text) {
        // Only the pages the pager has created are its children, so a page not yet created gives
        // null.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (findText(pager.getChildAt(i), text) != null) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void theSpeakerTabsListEachTagsSpeakers() throws Exception {
        final MatrixVirtualAnchorActivity page = Robolectric.buildActivity(MatrixVirtualAnchorActivity.class).setup().get();
        final ViewPager pager = (ViewPager) page.findViewById(R.id.pager);
        // the first tab, 推荐: only the speaker of that tag
        waitUntil(() -> pageWith(pager, "晓梅") != null);
        // Three tabs, and the first page holds only the speaker of its own tag.
        assertEquals(3, pager.getAdapter().getCount());
        assertNull(findText(pageWith(pager, "晓梅"), "晴晴"));

        // Tapping a tab title in the indicator moves the pager to that tag's page.
        findText(page.findViewById(R.id.ra_home_explore_magic_indicator), "儿童").performClick();
        waitUntil(() -> pageWith(pager, "晴晴") != null);
        assertNull(findText(pageWith(pager, "晴晴"), "晓梅"));
    }

    @Test
    public void theSpeakerTabsScreenHoldsOneListAfterItIsRecreated() throws Exception {
        final org.robolectric.android.controller.ActivityController<MatrixVirtualAnchorActivity> screen = Robolectric.buildActivity(MatrixVirtualAnchorActivity.class).setup();
        waitUntil(() -> pageWith((ViewPager) screen.get().findViewById(R.id.pager), "晓梅") != null);
        // After recreating, the container must hold exactly one child, not a second list added on
        // top of the restored one.
        screen.recreate();
        assertEquals(1, ((ViewGroup) screen.get().findViewById(R.id.container)).getChildCount());
    }

    @Test
    public void theVideoTabsListTheTemplatesAndARowOpensItsDetail() throws Exception {
        final HometabActivity home = Robolectric.buildActivity(HometabActivity.class).setup().get();
        ViewPager pager = (ViewPager) home.findViewById(R.id.home_tab_viewpager);
        home.findViewById(R.id.tab_3_tx).performClick();
        // instantiateItem at index 3 gives the video tab's fragment, whose view is then searched.
        final View videoTab = ((Fragment) pager.getAdapter().instantiateItem(pager, 3)).getView();
        waitUntil(() -> findText(videoTab, "新店开业") != null);
        ((View) findText(videoTab, "新店开业").getParent()).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("v2", ((VideoTemplate) next.getSerializableExtra("video_template")).id);

        // 案例 → 视频
        home.findViewById(R.id.tab_1_tx).performClick();
        final View samples = ((Fragment) pager.getAdapter().instantiateItem(pager, 1)).getView();
        findText(samples, "视频").performClick();
        waitUntil(() -> findText(samples, "门店开业") != null);
    }

    @Test
    public void theVideoTabLoadsTheNextPageOfTemplatesAtTheEnd() throws Exception {
        for (int i = 0; i < 21; i++) {
            // 21 templates are added here; the comment below counts 23 in all.
            server.addCatalogueItem("videoTemplates", "{\"id\":\"t" + i + "\",\"name\":\"模板" + i + "\",\"labels\":[]}");
        }
        HometabActivity home = Robolectric.buildActivity(HometabActivity.class).setup().get();
        ViewPager pager = (ViewPager) home.findViewById(R.id.home_tab_viewpager);
        home.findViewById(R.id.tab_3_tx).performClick();
        final RecyclerView list = (RecyclerView) ((Fragment) pager.getAdapter().instantiateItem(pager, 3)).getView().findViewById(R.id.recyclerview);
        // the first page: 20 of the 23 templates, and the footer
        waitUntil(() -> list.getAdapter().getItemCount() == 21);
        loadsTheLastPageAtTheEnd(list);
    }

    /** Scrolls a list of 20 rows and a footer to its end: the next 3 rows come, and the footer says there are no more. */
    private static void loadsTheLastPageAtTheEnd(final RecyclerView list) throws Exception {
        // Position 20 is the footer; the scroll state is set to idle on each poll so the list
        // checks for its end and asks for the next page, giving 20 + 3 rows + footer = 24 items.
        list.scrollToPosition(20);
        waitUntil(() -> {
            list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
            return list.getAdapter().getItemCount() == 24;
        });
        // Position 23 is now the footer, which, with no more pages, shows its no-more text.
        list.scrollToPosition(23);
        waitUntil(() -> findText(list, "没有更多了") != null);
    }
}
