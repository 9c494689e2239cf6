/*
 * Shows the items of a BaseAdapter as child views of a LinearLayout, and rebuilds them whenever
 * the adapter reports a change or invalidation. Existing children are passed back to the adapter
 * for reuse. Children beyond the adapter's count are removed. The observerRegistered flag is kept
 * in step by setAdapter, attach and detach, so the observer is registered at most once and is
 * released while the view is off screen.
 */
package com.iflytek.controlview;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.DataSetObserver;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * 线性布局等价ListView
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class LinearLayoutForListView extends LinearLayout {

	private BaseAdapter adapter;
	private View.OnClickListener itemClickListener = null;
	private boolean observerRegistered = false;

	private final DataSetObserver dataSetObserver = new DataSetObserver() {

		@Override
		public void onChanged() {
			super.onChanged();
			populateChildren();
		}

		@Override
		public void onInvalidated() {
			super.onInvalidated();
			populateChildren();
		}
	};
	
	public LinearLayoutForListView(Context context) {
		super(context);
	}

	public LinearLayoutForListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LinearLayoutForListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The adapter must be non-null, because it is registered with the observer straight away. Any
	 * previous adapter is unregistered first, but only if it is still registered.
	 */
	public void setAdapter(BaseAdapter adapter) {
		if (this.adapter != null && observerRegistered) {
			this.adapter.unregisterDataSetObserver(dataSetObserver);
		}
		this.adapter = adapter;
		this.adapter.registerDataSetObserver(dataSetObserver);
		observerRegistered = true;
		populateChildren();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Re-registers after a detach and repopulates, so that changes made while the view was
		// detached are shown.
		if (adapter != null && !observerRegistered) {
			adapter.registerDataSetObserver(dataSetObserver);
			observerRegistered = true;
			populateChildren();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (adapter != null && observerRegistered) {
			adapter.unregisterDataSetObserver(dataSetObserver);
			observerRegistered = false;
		}
	}

	/**
	 * Needs a set adapter. The view returned for an existing child is ignored, so the adapter must
	 * update that convertView in place. Example: with 5 children and a count of 3, children 0 to 2
	 * are rebound and removeViews(3, 2) drops the other two.
	 */
	public void populateChildren() {
		int count = adapter.getCount();
		for (int i = 0; i < count; ++i) {
			if (i < getChildCount()) {
				adapter.getView(i, getChildAt(i), this);
			} else {
				View view = adapter.getView(i, null, this);
				addView(view);
				// The click listener is set only on newly created children; reused children keep
				// whatever listener they already had.
				if(itemClickListener != null){
					view.setOnClickListener(itemClickListener);
				}
			}
		}

		if (count < getChildCount()) {
			removeViews(count, getChildCount() - count);
		}
		requestLayout();
	}
	
	public ListAdapter getAdapter(){
		return adapter;
	}
}
