/*
 * Shows a work's text portions as a vertical list and, as playback advances, scrolls the list and
 * marks the portion being played. getView inflates the layout and must run before bindData, which
 * builds the adapter once and then only swaps its data. setSize is driven by playback time: every
 * tenth call it scrolls by the fraction played times an estimated content height. Every call it
 * picks the selected index from the portions' audio_duration values. release and onHide scroll
 * back to the top and clear the selection.
 */
package com.iflytek.uvoice.res;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;

import com.iflytek.addubbing.R;
import com.iflytek.domain.bean.BaseWorks;
import com.iflytek.domain.bean.WorksTextPortion;
import com.iflytek.uvoice.res.adapter.MultiAnchorPlayAdapter;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

/**
 * 不同大V分页，展示作品
 */
public class MultiAnchorPage extends BaseWorksPanel {
    private MultiAnchorPlayAdapter adapter;
    private XRecyclerView recyclerView;
    private LinearLayoutManager layoutManager;

    /**
     * Estimated content height, computed lazily on the first throttled scroll and then kept until
     * another work is bound. It
     * stays 0 until a child is laid out, so a later call retries.
     */
    private int totalHeight;
    /**
     * Counts setSize calls so that scrolling runs only on every tenth one; the selection update
     * below runs on every call.
     */
    private int scrollCounter;

    public MultiAnchorPage(Context content) {
        super(content);
    }

    @Override
    public View getView() {
        View layout = LayoutInflater.from(context).inflate(R.layout.multianchor_text_layout, null);
        recyclerView = (XRecyclerView) layout.findViewById(R.id.recyclerview);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(layoutManager);
        return layout;
    }

    @Override
    public void bindData(BaseWorks work) {
        this.worksItem = work;
        // Cleared on every bind so the height of the previous work's text is never reused.
        totalHeight = 0;
        if (worksItem == null || worksItem.textPortionSize() <= 0) {
            return;
        }
        // The adapter and RecyclerView are wired once; later binds only replace the adapter's
        // portions and speaker group.
        if (adapter == null) {
            adapter = new MultiAnchorPlayAdapter(context, this.worksItem.getTextPortion(), this.worksItem.getSpeaker_group());
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setData(this.worksItem.getTextPortion(), this.worksItem.getSpeaker_group());
        }
    }

    @Override
    public void setSize(int time, int duration) {
        // A zero or negative duration would give no usable progress fraction, so nothing is done.
        if (duration <= 0) {
            return;
        }
        scrollCounter++;
        if (scrollCounter >= 10) {
            scrollCounter = 0;
            float progress = 1.0f * time / duration;
            if (totalHeight <= 0) {
                totalHeight = computeContentHeight();
            }
            // Example: time 30000, duration 60000, totalHeight 1000 gives progress 0.5 and offset
            // 500; position 0 is then shifted up by 400 pixels, since only 80% of the offset is
            // applied.
            float offset = progress * totalHeight;
            layoutManager.scrollToPositionWithOffset(0, -(int) (offset * 0.8));
        }

        // 判断位置
        if (this.worksItem.textPortionSize() > 0) {
            int pos = 0;
            int size = this.worksItem.textPortionSize();
            // Portion i matches when time lies between the previous portion's audio_duration (0
            // for the first) and its own. With values 3000 and 7000 and time 5000, i=1 matches. If
            // no portion matches, pos stays 0.
            for (int i = 0; i < size; i++) {
                long start = 0;
                if (i != 0) {
                    start = this.worksItem.getTextPortion().get(i - 1).audio_duration;
                }
                long max = this.worksItem.getTextPortion().get(i).audio_duration;
                if (time >= start && time <= max) {
                    pos = i;
                    break;
                }
            }
            adapter.setSelectedIndex(pos);
        }
    }

    /**
     * 计算内容高度，根据文本长度占比计算内容高度
     *
     * @return 内容高度
     */
    private int computeContentHeight() {
        if (adapter == null || adapter.getItemCount() <= 0) {
            return 0;
        }

        // Only the first child on screen is used as the reference item; if nothing is laid out yet
        // the height stays 0.
        View item = recyclerView.getChildAt(0);
        int itemHeight = 0;
        if (item != null) {
            item.measure(0, 0);
            Rect rect = new Rect();
            item.getDrawingRect(rect);
            itemHeight = rect.bottom - rect.top;
        }

        int contentHeight = itemHeight;
        if (itemHeight > 0 && this.worksItem.textPortionSize() > 0) {
            // 获得首段长度
            int firstLen = this.worksItem.getTextPortion().get(0).textLength();
            int size = this.worksItem.textPortionSize();
            for (int i = 1; i < size; i++) {
                int len = this.worksItem.getTextPortion().get(i).textLength();
                // Each later portion adds the reference height scaled by its text length relative
                // to the first. With itemHeight 200 and lengths 50, 100, 25, the result is 200 +
                // 400 + 100 = 700.
                contentHeight = (int) (contentHeight + ((float) len / firstLen) * itemHeight);
            }
        }

        return contentHeight;
    }

    @Override
    public void release() {
        // 滚动到顶部
        layoutManager.scrollToPositionWithOffset(0, 0);
        // The adapter may be absent if no work with text portions was ever bound.
        if (adapter != null) {
            adapter.setSelectedIndex(-1);
        }
    }

    @Override
    public void onShow() {

    }

    @Override
    public void onHide() {
        layoutManager.scrollToPositionWithOffset(0, 0);
        if (adapter != null) {
            adapter.setSelectedIndex(-1);
        }
    }
}
