/*
 * Shows one Label as text. On API 16 and newer the background is a drawable built by LabelContext
 * from the label's rgb value.
 */
package com.iflytek.uvoice.res.home;

import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import com.iflytek.addubbing.R;
import com.iflytek.domain.bean.Label;
import com.iflytek.uvoice.common.ItemHolder;
import com.iflytek.uvoice.helper.LabelContext;

public class LabelViewHolder extends ItemHolder<Label> {

	private final TextView labelView;
	private final LabelContext tagHelper;

	protected LabelViewHolder(View itemView) {
		super(itemView);
		labelView = (TextView) itemView.findViewById(R.id.label);
		tagHelper=new LabelContext(itemView.getContext());
	}

	@Override
	protected void onBindItem(Label data) {
		super.onBindItem(data);
		labelView.setText(data.text);
		// View.setBackground exists only from API 16 (Jelly Bean), so older devices get a plain
		// color parsed from the helper's default instead of the label's own color.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			labelView.setBackground(tagHelper.getBackgroundDrawable(data.rgb));
		}else{
			labelView.setBackgroundColor(Color.parseColor(tagHelper.getDefaultColor()));
		}
	}

}
