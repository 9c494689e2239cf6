/*
 * Renders each VideoPrice as one centered, padded white button whose text combines the level name
 * with either a free label or a coin amount; it reads straight from the list passed in, and
 * getCount treats a null list as empty.
 */
package com.iflytek.uvoice.create.video;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.iflytek.addubbing.R;
import com.iflytek.controlview.DensityUtils;
import com.iflytek.domain.bean.PayOrder;
import com.iflytek.domain.bean.VideoPrice;

import java.util.List;

public class PriceButtonAdapter extends BaseAdapter {
	private Context context;
	private List<VideoPrice> prices;

	public PriceButtonAdapter(Context context, List<VideoPrice> prices){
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
		// A recycled view is cast back to TextView, which holds only if every row in this list
		// comes from this adapter; styling is reapplied on every call. Example: real_amount 0 or
		// below shows "<level_name> 免费"; any positive amount shows the level name, the value from
		// PayOrder.getYuan and the 声币 suffix.
		if(convertView == null){
			textPrice = new TextView(context);
		}else{
			textPrice = (TextView) convertView;
		}
		textPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		textPrice.setTextColor(context.getResources().getColor(R.color.white));
		textPrice.setGravity(Gravity.CENTER);
		textPrice.setBackgroundResource(R.drawable.play_create_bg);
		int dp = DensityUtils.dpToPx(10, context);
		textPrice.setPadding(0, dp, 0, dp);
		VideoPrice price = prices.get(position);
		if(price != null) {
			String value = price.real_amount <= 0 ? String.format("%1$s %2$s", price.level_name, "免费") : String.format("%1$s %2$s声币", price.level_name, PayOrder.getYuan(price.real_amount));
			textPrice.setText(value);
		}
		return textPrice;
	}
}
