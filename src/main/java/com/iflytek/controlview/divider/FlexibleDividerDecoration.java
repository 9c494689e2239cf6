/*
 * ItemDecoration that puts an optional divider under each list item. getItemOffsets reserves space
 * below the child equal to the divider's height, and onDraw paints the divider in that gap across
 * the child's width. Both ask the provider about the same position, so it must answer consistently
 * or spacing and drawing will disagree.
 */
package com.iflytek.controlview.divider;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 列表分隔线：每一项下方的分隔线由DrawableProvider按位置提供，返回null则不画
 */
public class FlexibleDividerDecoration extends RecyclerView.ItemDecoration {
    private final DrawableProvider provider;

    public FlexibleDividerDecoration(DrawableProvider provider) {
        this.provider = provider;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            // NO_POSITION marks a child that has no adapter position, such as one being removed;
            // it gets no divider.
            Drawable divider = position == RecyclerView.NO_POSITION ? null : provider.drawableProvider(position, parent);
            if (divider != null) {
                int top = child.getBottom();
                // Drawables with no intrinsic height, such as a ColorDrawable, report -1, so at
                // least 1 px is used, matching getItemOffsets.
                divider.setBounds(child.getLeft(), top, child.getRight(), top + Math.max(divider.getIntrinsicHeight(), 1));
                divider.draw(c);
            }
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        Drawable divider = position == RecyclerView.NO_POSITION ? null : provider.drawableProvider(position, parent);
        if (divider != null) {
            outRect.set(0, 0, 0, Math.max(divider.getIntrinsicHeight(), 1));
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

    public interface DrawableProvider {
        Drawable drawableProvider(int position, RecyclerView parent);
    }
}
