/*
 * Shows the playback page for a sample work. onCreate takes a BaseWorks from the "works" intent
 * extra. Failing that, it builds a Works that holds only an id read from the intent's data URI.
 * The work is handed to a SampleWorksPlayEntity, which becomes the page delegate. The title uses
 * the work's name when it is not blank. The right nav icon forwards clicks to the controller's
 * onShareClicked and the left nav closes the page. When neither source yields an id, onCreate
 * returns early, so no controller is made and neither button is wired.
 */
package com.iflytek.uvoice.res;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.iflytek.addubbing.R;
import com.iflytek.common.util.StringUtil;
import com.iflytek.commonactivity.BaseTitleActivity2;
import com.iflytek.domain.bean.BaseWorks;
import com.iflytek.domain.bean.Works;
import com.iflytek.uvoice.helper.SunflowerHelper;

/**
 * 案例试听的作品
 */
public class SampleSoundWorksPlayActivity extends BaseTitleActivity2 {
	//作品播放
	private SampleWorksPlayEntity playController;

	/**
	 * Cal when the activity is first created
	 */
	@SuppressLint("LongLogTag")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.title_layout);
		BaseWorks works = (BaseWorks) getIntent().getSerializableExtra("works");
		if (works == null) {
			setTitleText("案例试听");
			Uri uri = getIntent().getData();
			String wId = null;
			if(uri != null) {
				wId = uri.getQueryParameter("id");
				if(wId == null) {
					// 链接不带标准查询部分时，补上后再取 id
					String scheme = uri.getScheme() + "://";
					String cmd = uri.toString().substring(scheme.length());
					Uri newUri = Uri.parse(scheme + "query?" + cmd);
					wId = newUri.getQueryParameter("id");
				}
			}
			Log.d("sample_dev", "workId:" + wId);
			if(StringUtil.isNotBlank(wId)) {
				works = new Works();
				((Works) works).works_id = wId;
				// Only the id is known here, so the work is flagged as lacking its full info.
				works.mHasInfo = false;
			}
			// Blank id and no extra: leave with playController still null.
			if (works == null) {
				return;
			}
		} else {
			//先展示作品名
			if (StringUtil.isNotBlank(works.getWorksName())) {
				setTitleText(works.getWorksName());
			} else {
				setTitleText("案例试听");
			}
		}
		setupRetryButton();
		if (rootLayout != null) {
			rootLayout.setBackgroundResource(R.drawable.activity_gray_bg);
		}
		setupCloseButton();
		playController = new SampleWorksPlayEntity(this, works, null);
		setDelegate(playController);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SunflowerHelper.logEvent(this, "FT03001");
	}

	public void setupRetryButton() {
		if (rightNavIcon != null) {
			rightNavIcon.setVisibility(View.VISIBLE);
			rightNavIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					playController.onShareClicked();
				}
			});
		}
	}

	private void setupCloseButton() {
		if (leftNav != null) {
			leftNav.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}

	/**
	 * True only when the support_share string resource is exactly "1"; any other text, including
	 * an empty string, gives false.
	 */
	public static boolean isShareSupported(Context context) {
		return "1".equals(context.getString(R.string.support_share));
	}
}
