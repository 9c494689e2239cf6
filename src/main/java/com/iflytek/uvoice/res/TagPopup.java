/*
 * Shows a grid of tags in a drop-down PopupWindow under an anchor view and reports the tapped
 * position to a TagPopupListener. The constructor builds the window and a TagAdapter that marks
 * curTag, and show places it. A tap dismisses the window before onTagSelected is called, and every
 * dismissal, including an outside touch, calls onPopupDismissed.
 */
package com.iflytek.uvoice.res;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.iflytek.addubbing.R;
import com.iflytek.domain.bean.Tag;
import com.iflytek.uvoice.res.adapter.TagAdapter;

import java.util.List;

public class TagPopup implements AdapterView.OnItemClickListener {
	
	private Context context;
	private PopupWindow popupWindow;
	private GridView gridView;
    private TagPopupListener listener;
    private TagAdapter adapter;
	
	public TagPopup(Context context, List<Tag> tagList, int curTag, TagPopupListener listener){
		this.context = context;
        this.listener = listener;
		
		View layout = LayoutInflater.from(context).inflate(R.layout.progselect_popupwindow, null);
	     
        gridView = (GridView) layout.findViewById(R.id.gridview);
         
        // A background drawable plus focusable and outside-touchable lets taps outside the window
        // or the back key close it.
        popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(this.context.getResources().getDrawable(R.drawable.transparent_background));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);

         
		adapter = new TagAdapter(this.context, tagList, curTag); 
		gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if(TagPopup.this.listener != null)
                    TagPopup.this.listener.onPopupDismissed();
            }
        });
        popupWindow.setAnimationStyle(R.style.prog_sel_wind_anim);
	}

	/**
	 * From API 24, the height is set to the space between the anchor's visible bottom and the
	 * screen bottom. A 1920-pixel screen with the anchor ending at 400 gives 1520.
	 */
	public void show(View anchor) {
		if (popupWindow != null) {
			if (Build.VERSION.SDK_INT >= 24) {
				Rect visibleFrame = new Rect();
				anchor.getGlobalVisibleRect(visibleFrame);

				int height = anchor.getResources().getDisplayMetrics().heightPixels - visibleFrame.bottom;
				popupWindow.setHeight(height);
			}

			popupWindow.showAsDropDown(anchor);
		}
	}
	
	/**
	 * Clears the window reference, so later show and dismiss calls do nothing. A popup closed by
	 * an outside touch keeps its reference and can be shown again.
	 */
	public void dismiss(){
		if(popupWindow != null){
			popupWindow.dismiss();
			popupWindow = null;
		}
	}

	/**
	 * Because dismiss runs first, the listener receives onPopupDismissed before onTagSelected.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		dismiss();
        if(listener != null)
		    listener.onTagSelected(position);
		
	}
	
	public interface TagPopupListener{
		void onTagSelected(int position);
        void onPopupDismissed();
	}
}
