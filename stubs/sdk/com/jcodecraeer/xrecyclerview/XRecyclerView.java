/*
 * Imitates the XRecyclerView list with one wrapping adapter that shows the header views, then the
 * given adapter's items, then a footer that is only a TextView. Unlike the library, there is no
 * pull-to-refresh header or refresh animation, and no loading spinner in the footer: scrolling to
 * the end only sets the footer's text and calls onLoadMore.
 */
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the XRecyclerView library: a RecyclerView with header views and a load-more
 * footer. Scrolling to the last item asks the listener for more; the caller reports the outcome
 * with loadMoreComplete or setNoMore.
 */
public class XRecyclerView extends RecyclerView {
    public static final int LOAD_OK = 1;
    public static final int LOAD_FAILED = 0;
    public static final int LOAD_NETWORK_ERROR = -1;

    private static final int TYPE_HEADER_BASE = -10000;
    private static final int TYPE_FOOTER = -20000;

    private final List<View> headers = new ArrayList<View>();
    private final TextView footer;
    private WrapAdapter wrapAdapter;
    private LoadingListener listener;
    private boolean loadingMoreEnabled = true;
    private boolean pullRefreshEnabled = true;
    private boolean loading;
    private boolean noMore;

    /**
     * This stub's listener has only onLoadMore. The library's listener also has onRefresh, which a
     * caller cannot receive here because the stub has no refresh header.
     */
    public interface LoadingListener {
        void onLoadMore();
    }

    public XRecyclerView(Context context) {
        this(context, null);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        footer = new TextView(context);
        footer.setGravity(Gravity.CENTER);
        footer.setPadding(0, 30, 0, 30);
        footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setLoadingListener(LoadingListener listener) {
        this.listener = listener;
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        loadingMoreEnabled = enabled;
        notifyWrapper();
    }

    /** Pull-to-refresh is left to the surrounding refresh layout; this only records the choice. */
    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    public void addHeaderView(View view) {
        headers.add(view);
        notifyWrapper();
    }

    public boolean hasHeaderView(View view) {
        return headers.contains(view);
    }

    public void removeHeaderView(View view) {
        if (headers.remove(view)) {
            notifyWrapper();
        }
    }

    public int getHeadersCount() {
        return headers.size();
    }

    /** A fresh first page is shown: loading more is possible again. */
    public void refreshComplete() {
        loading = false;
        noMore = false;
        footer.setText("");
        notifyWrapper();
    }

    /** A load-more request ended: LOAD_OK, LOAD_FAILED or LOAD_NETWORK_ERROR. */
    public void loadMoreComplete(int state) {
        loading = false;
        footer.setText(state == LOAD_OK ? "" : state == LOAD_NETWORK_ERROR ? "网络异常，上拉重试" : "加载失败，上拉重试");
    }

    public void setNoMore(boolean noMore) {
        loading = false;
        this.noMore = noMore;
        footer.setText(noMore ? "没有更多了" : "");
    }

    @Override
    public void setAdapter(Adapter adapter) {
        wrapAdapter = new WrapAdapter(adapter);
        super.setAdapter(wrapAdapter);
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);
        if (layout instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) layout;
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return wrapAdapter != null && wrapAdapter.isInner(position) ? 1 : grid.getSpanCount();
                }
            });
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != SCROLL_STATE_IDLE || listener == null || !loadingMoreEnabled || loading || noMore
                || wrapAdapter == null) {
            return;
        }
        LayoutManager layout = getLayoutManager();
        int last = -1;
        if (layout instanceof LinearLayoutManager) {
            last = ((LinearLayoutManager) layout).findLastVisibleItemPosition();
        } else if (layout instanceof StaggeredGridLayoutManager) {
            int[] into = ((StaggeredGridLayoutManager) layout).findLastVisibleItemPositions(null);
            for (int p : into) {
                last = Math.max(last, p);
            }
        }
        if (last >= wrapAdapter.getItemCount() - 1 && layout.getItemCount() > layout.getChildCount()) {
            loading = true;
            footer.setText("正在加载…");
            listener.onLoadMore();
        }
    }

    private void notifyWrapper() {
        if (wrapAdapter != null) {
            wrapAdapter.notifyDataSetChanged();
        }
    }

    private class WrapAdapter extends Adapter<ViewHolder> {
        private final Adapter inner;

        WrapAdapter(Adapter inner) {
            this.inner = inner;
            inner.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    notifyDataSetChanged();
                }
            });
        }

        boolean isInner(int position) {
            int p = position - headers.size();
            return p >= 0 && p < inner.getItemCount();
        }

        @Override
        public int getItemCount() {
            return headers.size() + inner.getItemCount() + (loadingMoreEnabled ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            if (position < headers.size()) {
                return TYPE_HEADER_BASE + position;
            }
            if (isInner(position)) {
                return inner.getItemViewType(position - headers.size());
            }
            return TYPE_FOOTER;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_FOOTER) {
                detach(footer);
                return new ViewHolder(footer) {
                };
            }
            if (viewType >= TYPE_HEADER_BASE && viewType < TYPE_HEADER_BASE + headers.size()) {
                View header = headers.get(viewType - TYPE_HEADER_BASE);
                detach(header);
                return new ViewHolder(header) {
                };
            }
            return inner.onCreateViewHolder(parent, viewType);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (isInner(position)) {
                inner.onBindViewHolder(holder, position - headers.size());
            }
        }

        private void detach(View view) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        }
    }
}
