/*
 * Renders each VideoPrice's description as a left-aligned gray text row, highlighting the level
 * name when the description contains it. It reads straight from the list passed in, and a null
 * list counts as empty. It is meant to sit beside PriceButtonAdapter over the same list, so row i
 * in both adapters shows the same level.
 */
package com.iflytek.uvoice.create.video;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.iflytek.addubbing.R;
import com.iflytek.controlview.DensityUtils;
import com.iflytek.common.util.StringUtil;
import com.iflytek.domain.bean.VideoPrice;

import java.util.List;

public class PriceDescAdapter extends BaseAdapter {
	private Context context;
	private List<VideoPrice> prices;

	public PriceDescAdapter(Context context, List<VideoPrice> prices){
		this.context = context;
		this.prices = prices;
	}

	@Override
	public int getCount() {
		return prices != null ? prices.size() : 0;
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
		TextView textPrice = null;
		if(convertView == null){
			textPrice = new TextView(context);
		}else{
			textPrice = (TextView) convertView;
		}
		textPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		textPrice.setTextColor(context.getResources().getColor(R.color.sgray));
		textPrice.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		textPrice.setLineSpacing(DensityUtils.dpToPx(2, context), 1.0f);
		VideoPrice price = prices.get(position);
		// A null price or a blank description sets empty text, which also clears any text left on
		// a recycled view.
		if(price != null && StringUtil.isNotBlank(price.desc_info)){
			// The span always starts at index 0 and covers level_name.length() characters, so it
			// lines up with the name only when desc_info begins with it. Example: level_name "HD"
			// colors characters 0 to 1 of "HD 1080p …"; if the name only appears later, the first
			// two characters are colored anyway.
			if(StringUtil.isNotBlank(price.level_name) && price.desc_info.contains(price.level_name)){
				SpannableString sbStrString = new SpannableString(price.desc_info);
				int length = price.level_name.length();
				if(length > 0) {
					ForegroundColorSpan titleSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.client_title_color));
					sbStrString.setSpan(titleSpan, 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				textPrice.setText(sbStrString);
			}else{
				textPrice.setText(price.desc_info);
			}
		}else{
			textPrice.setText("");
		}
		return textPrice;
	}

}
