/*
 * Abstract screen delegate that shows a list of tags as tabs, each backed by a fragment in a
 * ViewPager. onDelayedInit runs the subclass's fetchTags on a background task, then posts
 * MSG_LOAD_PAGER so the pager is built on the UI thread. If no tags came back, it starts the
 * subclass's network request, and onResponse routes the reply to handleTagsResult or to a lazily
 * inflated error view whose tap retries. The tags list is shared between the background task, the
 * handler and subclasses, so it is replaced there before the UI message is sent. Subclasses supply
 * the fragment factory, tag source, request and result handling.
 */
package com.iflytek.uvoice.create;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.addubbing.R;
import com.iflytek.common.util.StringUtil;
import com.iflytek.commonactivity.ActivityDelegate;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.commonactivity.BaseFragment;
import com.iflytek.commonactivity.MyFragmentPagerAdapter;
import com.iflytek.commonactivity.TagMyFragmentPagerAdapter;
import com.iflytek.controlview.DensityUtils;
import com.iflytek.controlview.dialog.LoadingDialog;
import com.iflytek.domain.bean.Scene;
import com.iflytek.domain.bean.Tag;
import com.iflytek.http.core.BaseHttpRequest;
import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.iflytek.musicplayer.MediaPlayerWrapper;
import com.iflytek.musicplayer.PlayerService;
import com.iflytek.uvoice.helper.CacheManager;
import com.iflytek.uvoice.helper.PlayerHelper;
import com.iflytek.uvoice.helper.SunflowerHelper;
import com.iflytek.uvoice.http.result.TagsRequestResult;
import com.iflytek.widget.SimplePagerTitleView;
import com.iflytek.widget.SimplePagerTitleView;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

public abstract class CategoryTabViewEntity extends ActivityDelegate implements ViewPager.OnPageChangeListener, View.OnClickListener, RequestListener {
	/**
	 * Codes handled in onMessage: the first builds the pager from tags, the second jumps to the
	 * page index carried in arg1.
	 */
	private static final int MSG_LOAD_PAGER = 1501;
	private static final int MSG_UPDATE_PAGER = 1502;

	private MagicIndicator magicIndicator;
	private ViewPager viewPager;
	private MyFragmentPagerAdapter pagerAdapter;
	/**
	 * Holds fragments in tag order; loadFragments appends to it, and the same list is handed to
	 * the pager adapter.
	 */
	private ArrayList<BaseFragment> fragments = new ArrayList<>();
	private View tabLayout;
	protected List<Tag> tags = new ArrayList<>();
	private ViewStub failedViewStub;
	private View failedView;
	private TextView emptyText;
	/**
	 * Only the response whose request is this exact object is acted on; it is cancelled and
	 * replaced on each new request.
	 */
	private BaseHttpRequest currentRequest;
	private View noteLayout;
	private TextView noteTips;
	/**
	 * Tag to preselect, matched against the loaded tags by name in scrollToSelectedTag.
	 */
	private Tag tag;
	/**
	 * Optional; when present it is put into every fragment's arguments and fills the note text.
	 */
	private Scene scene;
	private CommonNavigator navigator;

	public CategoryTabViewEntity(AnimationActivity activity, Tag tag, Scene scene) {
		super(activity);
		this.tag = tag;
		this.scene = scene;
	}

	@Override
	protected View createView() {
		View contentView = LayoutInflater.from(activity).inflate(R.layout.anchor_tab_select_layout, null);
		initViews(contentView);
		return contentView;
	}

	private void initViews(View contentView){
		magicIndicator = (MagicIndicator) contentView.findViewById(R.id.magic_indicator);
		tabLayout = contentView.findViewById(R.id.tab_layout);
		viewPager = (ViewPager) contentView.findViewById(R.id.pager);
		// Page changes reach onPageSelected, which stops any playing audio.
		viewPager.addOnPageChangeListener(this);

		// Left as a stub until the first error, then inflated once by inflateErrorView.
		failedViewStub = (ViewStub) contentView.findViewById(R.id.query_failed_view_stub);

		noteLayout = contentView.findViewById(R.id.create_work_note_layout);
		noteLayout.setVisibility(View.GONE);
		noteLayout.findViewById(R.id.btn_close).setOnClickListener(closeNoteListener);

		noteTips = (TextView) contentView.findViewById(R.id.note_tips);
		noteTips.setGravity(Gravity.LEFT);
		if (null != scene) {
			// The amount is divided as an int, so 250 shows as "2" and 99 as "0".
			noteTips.setText(activity.getString(R.string.choose_anchor_note, String.valueOf(scene.getRealAmount() / 100)));
			// The note becomes visible only when getIsRing returns 1; otherwise it stays hidden
			// even though its text was set.
			if (1 == scene.getIsRing()) {
				noteLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	private void setupIndicator(int startIndex) {
		// Rejects a missing or empty tag list and any start index outside 0..size-1.
		if (null == tags || tags.size() <= 0 || startIndex < 0 || startIndex >= tags.size()) {
			return;
		}

		navigator = new CommonNavigator(activity);
		navigator.setAdapter(new CommonNavigatorAdapter() {
			@Override
			public int getCount() {
				// Reads tags live, so the count follows whatever list the field holds when the
				// navigator asks.
				return null == tags ? 0 : tags.size();
			}

			@Override
			public IPagerTitleView getTitleView(Context context, final int index) {
				SimplePagerTitleView simpleTitleView = new SimplePagerTitleView(context);

				//左右边距
				int px = DensityUtils.dpToPx(13.5f, context);
				simpleTitleView.setPadding(px, 0, px, 0);

				simpleTitleView.setText(tags.get(index).getTagName());//设置Title
				simpleTitleView.setTextSize(16);//设置字大小
				simpleTitleView.setSelectedBold(true);//设置选中是否加粗

				int norColor = Color.parseColor("#4D4D4D");
				int selColor = Color.parseColor("#E00505");
				simpleTitleView.setSelectedColor(selColor);
				simpleTitleView.setNormalColor(norColor);

				simpleTitleView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Passing false jumps straight to the page without the smooth scroll
						// animation.
						viewPager.setCurrentItem(index, false);
					}
				});

				return simpleTitleView;
			}

			@Override
			public IPagerIndicator getIndicator(Context context) {
				LinePagerIndicator indicator = new LinePagerIndicator(context);
				indicator.setRoundRadius(DensityUtils.dpToPx(1.25f, context));
				indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
				int px = Color.parseColor("#E00505");
				indicator.setColors(px);

				//线的高度
				indicator.setLineHeight(DensityUtils.dpToPx(3f, context));

				//线的宽度
				indicator.setLineWidth(DensityUtils.dpToPx(50f, context));

				//x轴滚动函数
				indicator.setStartInterpolator(new AccelerateInterpolator());
				indicator.setEndInterpolator(new DecelerateInterpolator());

				return indicator;
			}
		});

		// Raw pixel value, not converted from dp like the other sizes here.
		navigator.setRightPadding(60);
		magicIndicator.setNavigator(navigator);

		LinearLayout titleContainer = navigator.getTitleContainer(); // must after setNavigator
		titleContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
		// A colourless drawable whose only job is its 10dp intrinsic width, used as the spacing
		// between title views.
		titleContainer.setDividerDrawable(new ColorDrawable() {
			@Override
			public int getIntrinsicWidth() {
				return DensityUtils.dpToPx(10f, activity);
			}
		});
		// Keeps the indicator's selection and line position in step with the pager's scrolling.
		ViewPagerHelper.bind(magicIndicator, viewPager);
	}

	@Override
	protected void onDelayedInit() {
		// fetchTags runs off the UI thread; the message hands the result to onMessage on the UI
		// thread.
		CacheManager.executeTask(new Runnable() {
			@Override
			public void run() {
				tags = fetchTags();
				uiHandler.sendEmptyMessage(MSG_LOAD_PAGER);
			}
		});
	}

	@Override
	protected void onMessage(Message msg) {
		switch (msg.what) {
			case MSG_LOAD_PAGER:
				// Null or empty tags from fetchTags fall back to a network request.
				if (tags != null && tags.size() > 0) {
					loadFragments(0);
					// Posts a page jump rather than setting it, so it runs after the adapter set
					// just above.
					scrollToSelectedTag();
					onTabsReady();
				} else {
					requestTags();
				}
				break;
			case MSG_UPDATE_PAGER:
				int index = msg.arg1;
				viewPager.setCurrentItem(index);
				break;
		}
	}

	/**
	 * Builds one fragment per non-null tag from startIndex onward. The "index" argument is the
	 * tag's position in tags, so if a null tag is skipped, later fragments' list positions are one
	 * lower than their stored index.
	 */
	protected void loadFragments(int startIndex) {
		if (tags != null && tags.size() > 0 && startIndex >= 0 && startIndex < tags.size()) {
			int length = tags.size();
			for (int index = startIndex; index < length; index++) {
				final Tag tag = tags.get(index);
				if (tag != null) {
					Bundle bundle = new Bundle();
					// The bundle is filled after createFragment gets it; the same object is then
					// set as arguments, so the fragment sees every key.
					BaseFragment fragment = createFragment(bundle);
					bundle.putSerializable("tag", tag);
					bundle.putSerializable("index", index);
					if(scene != null)
						bundle.putSerializable(Scene.KEY, scene);
					fragment.setArguments(bundle);
					fragments.add(fragment);
				}
			}

			// Starting at 0, or with no adapter yet, builds the indicator and a fresh adapter;
			// otherwise, e.g. loadFragments(3) after tags 0..2 were loaded, the new fragments are
			// already in the shared list and only a refresh is needed.
			if(startIndex == 0 || pagerAdapter == null) {
				setupIndicator(startIndex);
				pagerAdapter = new TagMyFragmentPagerAdapter(activity.getSupportFragmentManager(), fragments, "tab", tags);
				viewPager.setAdapter(pagerAdapter);
			} else {
				pagerAdapter.notifyDataSetChanged();
			}
		}
	}

	public abstract BaseFragment createFragment(Bundle bundle);

	private void requestTags() {
		// Cancels any request in flight first so only the newest one can be matched in onResponse.
		cancelRequest();
		currentRequest = createRequest();
		currentRequest.start(activity);

		showLoadingDialog(-1, true, 0);
	}

	private void cancelRequest() {
		if (currentRequest != null) {
			currentRequest.cancelRequest();
			currentRequest = null;
		}
	}

	@Override
	public void onResponse(Response response, int errorCode) {
		dismissLoadingDialog();
		// Ignores null responses and replies from requests that were cancelled or replaced.
		if (response != null && response.getHttpRequest() == currentRequest) {
			// Error codes 1 and 2 both show the network failure text; any other code is treated as
			// a TagsRequestResult.
			if (errorCode == 1) {
				showErrorView(true, true);
			} else if (errorCode == 2) {
				showErrorView(true, true);
			} else {
				TagsRequestResult result = (TagsRequestResult) response;
				if (result.requestSuccess()) {
					handleTagsResult(result);
				} else {
					// The reply arrived but reported failure, so the retry prompt is shown instead
					// of the network message.
					showErrorView(true, false);
				}
			}
		}
	}

	/**
	 * With isEnabled false the tabs come back and any inflated error view is hidden.
	 */
	protected void showErrorView(boolean isEnabled, boolean netFail) {
		if (isEnabled) {
			inflateErrorView();
			// If the stub was absent, nothing is inflated and the tabs stay as they are.
			if (emptyText != null && failedView != null) {
				if (netFail) {
					emptyText.setText(R.string.net_fail_tip);
				} else {
					emptyText.setText(R.string.no_resource_try_click_again);
				}
				tabLayout.setVisibility(View.GONE);
				failedView.setVisibility(View.VISIBLE);
			}

		} else {
			tabLayout.setVisibility(View.VISIBLE);
			if (failedView != null) {
				failedView.setVisibility(View.GONE);
			}
		}
	}

	private void inflateErrorView() {
		// A ViewStub can inflate only once, so it is dropped after use and failedView becomes the
		// null check.
		if (failedView == null && failedViewStub != null) {
			failedView = failedViewStub.inflate();
			emptyText = (TextView) failedView.findViewById(R.id.empty_image);

			// The whole error view is the retry target, handled in onClick.
			failedView.setOnClickListener(this);

			failedViewStub = null;
		}
	}

	public abstract void handleTagsResult(TagsRequestResult result);

	public abstract List<Tag> fetchTags();

	public abstract void onTabsReady();

	public abstract BaseHttpRequest createRequest();

	@Override
	public void onClick(View v) {
		// Only the error view is registered with this listener; a tap there repeats the tag
		// request.
		if (v == failedView) {
			requestTags();
		}

	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Cancelling the loading dialog also cancels the request, so no later response is acted
		// on.
		cancelRequest();
	}

	@Override
	public void onDialogAction(LoadingDialog dialog, int action) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int i) {
		SunflowerHelper.logEvent(activity, "0202001_02");
		PlayerService service = PlayerHelper.getService();
		if (service != null) {
			MediaPlayerWrapper.PlaybackState state = service.getPlayState();
			// Any opening, preparing, playing or paused track is stopped on every page change.
			if (state == MediaPlayerWrapper.PlaybackState.OPENING || state == MediaPlayerWrapper.PlaybackState.PLAYING || state == MediaPlayerWrapper.PlaybackState.PREPARE ||
					state == MediaPlayerWrapper.PlaybackState.PAUSED) {
				service.stop();
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int i) {

	}

	protected void scrollToSelectedTag() {
		// 定位到本页签
		if (tag == null || !StringUtil.isNotBlank(tag.getTagName()) || tags == null || tags.size() <= 0) {
			return;
		}
		int length = tags.size();
		for (int i = 0; i < length; i++) {
			Tag item = tags.get(i);
			// Matches by name only; the first tag with an equal name wins.
			if (tag.getTagName().equals(item.getTagName())) {
				uiHandler.sendMessage(uiHandler.obtainMessage(
						MSG_UPDATE_PAGER, i, 0));
				break;
			}
		}
	}

	/**
	 * Hides the note for this view only; it comes back when the view is created again.
	 */
	private View.OnClickListener closeNoteListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			noteLayout.setVisibility(View.GONE);
		}
	};
}
