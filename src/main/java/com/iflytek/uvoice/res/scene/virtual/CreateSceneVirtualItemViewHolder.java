/*
 * Shows one scene cell in the two-column grid. The constructor finds the image, name and
 * description views and saves their original text colors and background. Binding with a position
 * tags the item view and sets alternating side margins; bindScene then fills the views. Scenes
 * numbered -1 are greyed out and disabled, and all other scenes get the saved colors and
 * background back, so a recycled holder does not keep the grey look.
 */
package com.iflytek.uvoice.res.scene.virtual;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.DraweeView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.addubbing.R;
import com.iflytek.common.util.StringUtil;
import com.iflytek.commonbizhelper.image.ImageLoader;
import com.iflytek.domain.bean.Scene;
import com.iflytek.uvoice.common.CommonRecyclerViewHolder;

public class CreateSceneVirtualItemViewHolder extends CommonRecyclerViewHolder {
	private final SimpleDraweeView imageView;
	private final TextView nameView;
	private final TextView descView;
	private View sceneItemView;
	private final ColorStateList nameColors;
	private final ColorStateList descColors;
	private final Drawable itemBackground;
	/**
	 * -1 means the base margins have not been read yet. The first bind copies them from the layout
	 * params, and later binds reuse those values.
	 */
	private int baseLeftMargin = -1;
	private int baseRightMargin;

	private Context context;

	public CreateSceneVirtualItemViewHolder(Context context, ViewGroup parent, android.view.View.OnClickListener listener) {
		super(parent, R.layout.scene_item);

		this.context = context;
		sceneItemView = itemView.findViewById(R.id.scene_item);
		// 场景图片
		imageView = (SimpleDraweeView) itemView.findViewById(R.id.scene_image);
		// 场景名称
		nameView = (TextView) itemView.findViewById(R.id.scene_name);
		// 场景简介
		descView = (TextView) itemView.findViewById(R.id.scene_desc);
		// These colors and the background below are kept so an enabled cell can be restored after
		// a recycled holder was greyed out.
		nameColors = nameView.getTextColors();
		descColors = descView.getTextColors();
		itemBackground = sceneItemView.getBackground();
		itemView.setOnClickListener(listener);
	}

	@Override
	protected void onBindItem(Object item, int position) {
		bindSceneAt((Scene) item, position);
	}

	protected void bindSceneAt(Scene item, int position) {
		// The scene is stored under the item view's own id and the position under
		// adapter_item_position. Both can then be read from the view that reaches the shared click
		// listener.
		itemView.setTag(itemView.getId(), item);
		itemView.setTag(R.id.adapter_item_position, position);
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
		if (baseLeftMargin < 0) {
			baseLeftMargin = lp.leftMargin;
			baseRightMargin = lp.rightMargin;
		}
		// Odd positions fall in the right column and lose their left margin; even positions lose
		// their right margin. For example, position 3 gets leftMargin 0 and the saved right
		// margin.
		if (position % 2 == 1) {
		    lp.leftMargin = 0;
		    lp.rightMargin = baseRightMargin;
		}
		else {
		    lp.rightMargin = 0;
		    lp.leftMargin = baseLeftMargin;
		}

		super.onBindItem(item, position);
	}

	@Override
	public void onBindItem(Object obj) {
		final Scene item = (Scene) obj;
		bindScene(item);
	}

	public void bindScene(Scene item) {
		// 显示场景图片
		if (StringUtil.isNotBlank(item.getIcon())) {
			ImageLoader.load((DraweeView) imageView, item.getIcon());
		} else {
			// Clears any image left from an earlier binding when the scene has no icon.
			imageView.setImageURI((android.net.Uri) null);
		}
		// 显示名称和简介
		nameView.setText(item.getSceneName());
		descView.setText(item.getSceneIntro());
		if (item.getSceneNo() == -1) {// 编号为-1的场景不可用，置灰
			sceneItemView.setEnabled(false);
			nameView.setTextColor(Color.parseColor("#c8c8c8"));
			descView.setTextColor(Color.parseColor("#c8c8c8"));
			// Resource id 0 removes the background; the enabled branch puts the saved drawable
			// back.
			sceneItemView.setBackgroundResource(0);
		} else {
			sceneItemView.setEnabled(true);
			nameView.setTextColor(nameColors);
			descView.setTextColor(descColors);
			sceneItemView.setBackground(itemBackground);
		}
	}

}
