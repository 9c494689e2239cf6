/*
 * Feeds speaker avatars to a Gallery and marks one position as selected. The selected cell gets a
 * larger square size and a fully opaque avatar, while the other cells are smaller and dimmed.
 * setSelectedPosition records the new index and asks for a rebind, and getView compares each
 * position with that index to choose size and alpha. Both pixel sizes are converted from dp once,
 * in the constructor.
 */
package com.iflytek.uvoice.res.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import com.facebook.drawee.view.DraweeView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.addubbing.R;
import com.iflytek.controlview.DensityUtils;
import com.iflytek.common.util.StringUtil;
import com.iflytek.commonbizhelper.image.ImageLoader;
import com.iflytek.domain.bean.Speaker;

import java.util.ArrayList;

public class SpeakerAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Speaker> speakers;
	private LayoutInflater inflater;
	private int selectedPosition;

	private int selectedSize;// 选中尺寸
	private int normalSize;// 普通尺寸

	public SpeakerAdapter(Context context, ArrayList<Speaker> speakers, int defaultPosition) {
		this.context = context;
		this.speakers = speakers;
		inflater = LayoutInflater.from(context);
		selectedPosition = defaultPosition;

		// The selected size is 135 dp and the normal size is 85 dp, each converted to pixels for
		// the display density of the given context.
		selectedSize = DensityUtils.dpToPx(135, context);
		normalSize = DensityUtils.dpToPx(85, context);
	}

	public void setSelectedPosition(int position) {
		if (selectedPosition != position) {
			selectedPosition = position;
			// The rebind redraws the visible cells, so the previously selected cell shrinks and
			// the new one grows. An unchanged position skips this work.
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return speakers != null ? speakers.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	private class SpeakerHolder {
		public SimpleDraweeView avatar;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SpeakerHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.virtualanchor_gallery_item, null);
			holder = new SpeakerHolder();
			holder.avatar = (SimpleDraweeView) convertView.findViewById(R.id.header_img);
			convertView.setTag(holder);
		} else {
			holder = (SpeakerHolder) convertView.getTag();
		}
		Speaker speaker = speakers.get(position);
		// A null entry leaves the recycled view's previous avatar in place; only its size and
		// alpha are updated below.
		if (speaker != null) {
			if (StringUtil.isNotBlank(speaker.img_url)) {
				ImageLoader.load((DraweeView) holder.avatar, speaker.img_url);
			} else {
				holder.avatar.setImageResource(R.drawable.auther_img);
			}
		}

		if (selectedPosition == position) {
			// Layout params and alpha are set in both branches because a recycled cell may still
			// carry the other state from its last position. Alpha runs from 0 to 255, so 85 shows
			// an unselected avatar at one third opacity.
			convertView.setLayoutParams(new Gallery.LayoutParams(selectedSize, selectedSize));
			holder.avatar.setAlpha(255);
		} else {
			convertView.setLayoutParams(new Gallery.LayoutParams(normalSize, normalSize));
			holder.avatar.setAlpha(85);
		}
		return convertView;
	}
}
