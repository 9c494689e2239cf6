/*
 * Renders each Category as an icon with its name in a GridView and reuses inflated cells through a
 * holder kept in the view tag. Taps go to an optional listener along with the tapped category and
 * its position. updateCategories swaps in a new list and re-attaches this adapter to the given
 * grid, which makes the grid rebuild from the new data. getItem and getItemId carry no data, so
 * rows are read straight from the list.
 */
package com.iflytek.uvoice.res.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.facebook.drawee.view.DraweeView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.addubbing.R;
import com.iflytek.common.util.StringUtil;
import com.iflytek.commonbizhelper.image.ImageLoader;
import com.iflytek.domain.bean.Category;

import java.util.List;

public class CategoryAdapter2 extends BaseAdapter {
	private Context context;
	private List<Category> categories;
	private LayoutInflater inflater;

	public CategoryAdapter2(Context context, List<Category> categories) {
		this.context = context;
		this.categories = categories;
		inflater = LayoutInflater.from(context);
	}

	private OnCategoryClickListener listener;
	public void setOnCategoryClickListener(OnCategoryClickListener listener) {
		this.listener = listener;
	}

	/**
	 * The check compares list references, so passing the same list object after editing its
	 * contents does not re-attach the adapter, and this call does not refresh the grid.
	 */
	public void updateCategories(List<Category> categories, GridView gridView) {
		//数据未变化时不重复设置适配器
		if (this.categories != categories) {
			this.categories = categories;
			gridView.setAdapter(this);
		}
	}

	@Override
	public int getCount() {
		// A null list counts as empty and gives zero cells rather than an exception.
		return categories != null ? categories.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// getItem returns null and getItemId returns 0 for every position, so anything that needs
		// a row's data must use the list or the click callback.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	private class CategoryHolder {
		public SimpleDraweeView icon;
		public TextView name;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		CategoryHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.category_subitem_layout, null);
			holder = new CategoryHolder();
			holder.icon = (SimpleDraweeView) convertView.findViewById(android.support.v4.R.id.icon);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(holder);
		} else {
			holder = (CategoryHolder) convertView.getTag();
		}
		final Category category = categories.get(position);
		// Only category id "1" falls back to the category_more_nor drawable when its image URL is
		// blank; every other category passes its URL to the loader even when it is blank.
		if ("1".equals(category.category_id)) {
			if (StringUtil.isNotBlank(category.img_url)) {
				ImageLoader.load((DraweeView) holder.icon, category.img_url);
			} else {
				ImageLoader.loadResource(holder.icon, R.drawable.category_more_nor);
			}
		} else {
			ImageLoader.load((DraweeView) holder.icon, category.img_url);
		}
		holder.name.setText(category.getCategory_name());

		// A new click listener is set on each bind so that a recycled cell reports its current
		// category and position. The listener field is read at click time, so a listener set after
		// binding still receives taps.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onCategoryClick(category, position);
				}
			}
		});
		return convertView;
	}

	/**
	 * 分类item点击回调接口
	 */
	public interface OnCategoryClickListener {
		public void onCategoryClick(Category category, int position);
	}
}
