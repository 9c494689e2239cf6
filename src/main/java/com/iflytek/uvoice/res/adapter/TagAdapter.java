/*
 * Builds one centered, single-line TextView per Tag in code instead of inflating a layout. The
 * cell at selectedPosition gets white text on the selected background, and every other cell gets
 * gray text on the normal background. The selected index is assigned only in the constructor, so
 * showing a different selection needs a new adapter.
 */
package com.iflytek.uvoice.res.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.iflytek.addubbing.R;
import com.iflytek.controlview.DensityUtils;
import com.iflytek.domain.bean.Tag;

import java.util.List;

public class TagAdapter extends BaseAdapter {
	private Context context;
	private List<Tag> tags;
	/**
	 * The initial 0 is always replaced by the constructor argument.
	 */
	private int selectedPosition = 0;
	private int verticalPadding;
	private int horizontalPadding;

	public TagAdapter(Context context, List<Tag> tags, int selectedPosition) {
		this.context = context;
		this.tags = tags;
		this.selectedPosition = selectedPosition;
		//初始化填充内容间距
		verticalPadding = DensityUtils.dpToPx(6, context);
		// These are 6 dp top and bottom and 10 dp left and right. They are applied only when a
		// cell is first created, and recycled cells keep them.
		horizontalPadding = DensityUtils.dpToPx(10, context);
	}

	@Override
	public int getCount() {
		return tags != null ? tags.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = new TextView(context);
			((TextView) convertView).setGravity(Gravity.CENTER);
			convertView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
			((TextView) convertView).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			((TextView) convertView).setSingleLine();
		}
		((TextView) convertView).setText(tags.get(position).getTagName());
		// Text color and background are set on every bind because a recycled TextView may still
		// show the selected style from another position.
		if (selectedPosition == position) {
			((TextView) convertView).setTextColor(context.getResources().getColor(R.color.white));
			convertView.setBackgroundResource(R.drawable.progsel_wind_text_sel);
		} else {
			((TextView) convertView).setTextColor(context.getResources().getColor(R.color.sgray));
			convertView.setBackgroundResource(R.drawable.progsel_wind_text_nor);
		}
		return convertView;
	}
}
