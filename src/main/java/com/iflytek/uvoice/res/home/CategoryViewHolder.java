/*
 * Renders the topics row: a fixed title over a horizontal RecyclerView of topic cards. The
 * constructor sets up the list's layout manager, spacing and one holder factory registered under
 * Banner's class hash code. Each bind wraps the row's banner list in a new
 * CommonRecyclerViewAdapter that uses that factory. An empty banner list leaves whatever adapter
 * was set before.
 */
package com.iflytek.uvoice.res.home;

import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iflytek.addubbing.R;
import com.iflytek.domain.bean.Banner;
import com.iflytek.uvoice.common.CommonRecyclerViewAdapter;
import com.iflytek.uvoice.common.CommonRecyclerViewHolder;
import com.iflytek.uvoice.common.ViewHolderFactory;
import com.iflytek.uvoice.util.CollectionUtil;

class CategoryViewHolder extends CommonRecyclerViewHolder<CategoryData> {

    private final RecyclerView recyclerView;
    /**
     * Maps a view-type key to the factory that builds holders for it. The single key used is
     * Banner.class.hashCode(), and every adapter this holder creates shares this map.
     */
    private final SparseArray<ViewHolderFactory<Banner>> holderTypes = new SparseArray<ViewHolderFactory<Banner>>();

    CategoryViewHolder(ViewGroup parent, View.OnClickListener clickListener) {
        super(parent, R.layout.fragment_home_category);
        View categoryLayout = itemView.findViewById(R.id.category_layout);
        TextView titleView = (TextView) categoryLayout.findViewById(R.id.item_title).findViewById(android.support.v4.R.id.title);
        titleView.setText("精彩专题");
        recyclerView = (RecyclerView) categoryLayout.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.addItemDecoration(new SpaceItemDecoration());
        recyclerView.setHasFixedSize(false);
        // Only one item type is registered, so every item in this row is built by
        // CategoryItemHolderFactory with the same click listener.
        holderTypes.put(Banner.class.hashCode(), new CategoryItemHolderFactory(clickListener));
    }

    @Override
    public void onBindItem(CategoryData data) {
        if (!CollectionUtil.isEmpty(data.banners)) {
            // A new adapter is made on each bind, but it reuses the same factory map, so handlers
            // stay the same across binds.
            CommonRecyclerViewAdapter<Banner> adapter = new CommonRecyclerViewAdapter<Banner>(data.banners, holderTypes);
            recyclerView.setAdapter(adapter);
        }
    }

    private static class SpaceItemDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Every card except the first gets an 8 dp left gap, so space appears only between
            // cards. A view with no adapter position (-1) also gets no gap.
            int position = parent.getChildAdapterPosition(view);
            if (position > 0) {
                outRect.left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, parent.getContext().getResources().getDisplayMetrics());
            }
        }
    }
}
