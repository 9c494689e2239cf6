/*
 * Shows a referral screen with a banner image and text, the user's invite code and QR code, and a
 * highlighted line giving the number of referred users and coins earned. It also lets the user
 * copy and share an invite text. onDelayedInit reads cached banners and referral totals through
 * CacheManager, then posts message 1510; onMessage paints that cached state and starts the banner,
 * user-detail and referral-total requests. Banner responses arrive through responseListener and
 * all other responses through onResponse; each handler first checks the response against its
 * current request field and then clears that field. Successful banner, referral-total and
 * sharing-config results are written back to CacheManager, and onDestroyed cancels all four
 * request kinds.
 */
package com.iflytek.uvoice.user;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.drawee.view.DraweeView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.addubbing.R;
import com.iflytek.common.system.ClipboardUtil;
import com.iflytek.controlview.DensityUtils;
import com.iflytek.common.util.StringUtil;
import com.iflytek.commonactivity.ActivityDelegate;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.commonbizhelper.image.ImageLoader;
import com.iflytek.controlview.dialog.LoadingDialog;
import com.iflytek.domain.bean.Banner;
import com.iflytek.domain.bean.SharingContent;
import com.iflytek.domain.bean.UserInfo;
import com.iflytek.domain.user.UserManager;
import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.iflytek.uvoice.UVoiceApplication;
import com.iflytek.uvoice.helper.CacheManager;
import com.iflytek.uvoice.http.request.BannersRequest;
import com.iflytek.uvoice.http.request.config.AppCfgSharingRequest;
import com.iflytek.uvoice.http.request2.RechargeRecommendListRequest;
import com.iflytek.uvoice.http.request2.UserDetailQryRequest;
import com.iflytek.uvoice.http.result.Banners_qryResult;
import com.iflytek.uvoice.http.result.config.App_cfg_sharingResult;
import com.iflytek.uvoice.http.result.user.Recharge_recommend_listResult;
import com.iflytek.uvoice.http.result.user.User_detail_qryResult;

public class RecommendFdsView extends ActivityDelegate implements View.OnClickListener, RequestListener {
	private BannersRequest bannerRequest;
	/**
	 * The first entry drives the title, banner image and banner text; a null or empty result is
	 * treated as having no banners.
	 */
	private Banners_qryResult banners;
	private UserDetailQryRequest userDetailRequest;
	private RechargeRecommendListRequest rechargeRecommendRequest;
	private SimpleDraweeView bannerImage;
	private ScrollView bannerTextScroll;
	private TextView bannerText;
	private TextView inviteCodeText;
	private SimpleDraweeView qrCodeImage;
	private View copyCodeTips;

	private View recommendCountLayout;
	private TextView recommendCountText;

	/**
	 * Set from the cache, from a successful network response, or from the reward screen's result,
	 * and each of these then repaints the count line.
	 */
	private Recharge_recommend_listResult rechargeRecommendList;

	/**
	 * An empty config counts the same as null, both here and in the cache lookup in
	 * shareRecommendText.
	 */
	private App_cfg_sharingResult sharingConfig;
	private AppCfgSharingRequest sharingConfigRequest;

	public RecommendFdsView(AnimationActivity activity) {
		super(activity);
	}

	@Override
	protected View createView() {
		View v = LayoutInflater.from(UVoiceApplication.getInstance()).inflate(R.layout.recommendfds_layout, null);

		bannerImage = (SimpleDraweeView) v.findViewById(R.id.banner);

		bannerTextScroll = (ScrollView) v.findViewById(R.id.text_scroll);
		bannerText = (TextView) v.findViewById(R.id.banner_text);
		inviteCodeText = (TextView) v.findViewById(R.id.code);
		copyCodeTips = v.findViewById(R.id.copycode_tips);
		inviteCodeText.setOnClickListener(this);
		copyCodeTips.setOnClickListener(this);
		qrCodeImage = (SimpleDraweeView) v.findViewById(R.id.qrcode);

		recommendCountLayout = v.findViewById(R.id.recommend_count_layout);
		recommendCountLayout.setOnClickListener(this);
		recommendCountText = (TextView) v.findViewById(R.id.recommend_count);

		// Sets the QR image's width to its drawn height so it stays square at whatever height the
		// layout gives it; the listener stays registered, so this runs again after each layout
		// pass.
		ViewTreeObserver vto = qrCodeImage.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@TargetApi(16)
			@Override
			public void onGlobalLayout() {
				Rect r = new Rect();
				qrCodeImage.getDrawingRect(r);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) qrCodeImage.getLayoutParams();
				params.width = r.bottom - r.top;
				qrCodeImage.setLayoutParams(params);
			}
		});

		// Banner text longer than three lines gets a scroll area fixed at 55dp, so it scrolls
		// instead of growing the layout; shorter text just wraps its content.
		ViewTreeObserver bannerObserver = bannerText.getViewTreeObserver();
		bannerObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				int lineCount = bannerText.getLineCount();
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bannerTextScroll.getLayoutParams();
				if (lineCount > 3) {
					params.height = DensityUtils.dpToPx(55.0F, activity);
				} else {
					params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
				}
				bannerTextScroll.setLayoutParams(params);
			}
		});

		return v;
	}

	@Override
	protected void onDelayedInit() {
		// Cache reads go through CacheManager.executeTask, and the views are touched only later in
		// onMessage, after 1510 is posted to uiHandler; the banner key 200026 matches the one used
		// when saving banners in responseListener.
		CacheManager.executeTask(new Runnable() {
			@Override
			public void run() {
				banners = CacheManager.getBanners(200026);
				rechargeRecommendList = CacheManager.getRechargeRecommend(UserManager.getInstance().getUserId());
				uiHandler.obtainMessage(1510).sendToTarget();
			}
		});
	}

	@Override
	public void onDestroyed() {
		super.onDestroyed();
		cancelBannerRequest();
		cancelUserDetailRequest();
		cancelRechargeRecommendRequest();
		cancelSharingConfigRequest();
	}

	@Override
	public CharSequence getTitle() {
		// Falls back to the string resource unless the first banner has a non-blank name;
		// refreshBanner calls refreshTitle, so the title is read again once banners arrive.
		String title = activity.getString(R.string.recommendfds_title);
		if (banners != null && banners.size() > 0) {
			Banner banner = banners.banners.get(0);
			if (banner != null && StringUtil.isNotBlank(banner.banner_name)) {
				title = banner.banner_name;
			}
		}
		return title;
	}

	@Override
	protected void onMessage(Message msg) {
		switch (msg.what) {
			// Paints cached data first, then refreshes from the network; the loading dialog
			// appears only for banners, and only when no cached banners exist.
			case 1510: {
				refreshBanner();
				refreshUserInfo();
				refreshRecommendCount();
				loadBanners(!hasBanners());

				loadUserDetail();
				loadRechargeRecommend();
				break;
			}
			default:
				break;
		}
	}

	private void refreshBanner() {
		if (banners != null && banners.size() > 0) {
			Banner banner = banners.banners.get(0);
			if (banner != null) {
				ImageLoader.load((DraweeView) bannerImage, banner.img_url);
				bannerText.setText(banner.banner_text);
				((BaseTitleActivity) activity).refreshTitle();
			}
		}
	}

	private void refreshUserInfo() {
		// Reads whatever user info UserManager holds, so this shows stale data until the
		// user-detail response saves fresh info and calls this again.
		UserInfo userInfo = UserManager.getInstance().userInfo;
		if (userInfo != null) {
			inviteCodeText.setText(userInfo.recommend_code);
			ImageLoader.load((DraweeView) qrCodeImage, userInfo.recommend_qrcode_url);
		}
	}

	private void refreshRecommendCount() {
		// With no referral data yet, both figures show as "0".
		String userCount = "0";
		String coinCount = "0";
		if (rechargeRecommendList != null) {
			userCount = String.valueOf(rechargeRecommendList.total_user_count);
			coinCount = rechargeRecommendList.getCoinAmount();
		}

		String text = String.format(activity.getString(R.string.recommend_count_tips), userCount, coinCount);
		SpannableString spannableString = new SpannableString(text);

		// The coin figure is searched for only after the user figure, so equal values get separate
		// spans; for example, with users "5" and coins "5", pos finds the first "5" and coinPos
		// finds the second.
		int pos = text.indexOf(userCount);
		int coinPos = text.indexOf(coinCount, pos + userCount.length());
		spannableString.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.price_color)), pos,
				pos + userCount.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		spannableString.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.price_color)), coinPos,
				coinPos + coinCount.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

		recommendCountText.setText(spannableString);
	}

	/**
	 * Any outstanding banner request is cancelled before a new one starts, so at most one banner
	 * request is live; the listener does not compare request identity.
	 */
	private void loadBanners(boolean showDialog) {
		cancelBannerRequest();
		bannerRequest = new BannersRequest("推荐赚声币", responseListener);
		bannerRequest.start(activity);
		if (showDialog) {
			showLoadingDialog(-1, true, 0);
		}
	}

	private void cancelBannerRequest() {
		if (bannerRequest != null) {
			bannerRequest.cancelRequest();
			bannerRequest = null;
		}
	}

	private void loadUserDetail() {
		cancelUserDetailRequest();
		// This class is the listener, so the result is handled in the userDetailRequest branch of
		// onResponse.
		userDetailRequest = new UserDetailQryRequest(this);
		userDetailRequest.start(activity);
	}

	private void cancelUserDetailRequest() {
		if (userDetailRequest != null) {
			userDetailRequest.cancelRequest();
			userDetailRequest = null;
		}
	}

	private void loadRechargeRecommend() {
		cancelRechargeRecommendRequest();
		// The reward screen makes the same request type with paging arguments; this one only feeds
		// the totals shown in the count line.
		rechargeRecommendRequest = new RechargeRecommendListRequest(this, 0, 0, UserManager.getInstance().getUserId(),
				1);
		rechargeRecommendRequest.start(activity);
	}

	private void cancelRechargeRecommendRequest() {
		if (rechargeRecommendRequest != null) {
			rechargeRecommendRequest.cancelRequest();
			rechargeRecommendRequest = null;
		}
	}

	@Override
	public void onHostActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is the one onClick uses to start RecommendRewardActivity, and
		// RecommendRewardView puts its list under "result" in getResultIntent; a null extra leaves
		// the current count unchanged.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case 1: {
					Recharge_recommend_listResult temp = (Recharge_recommend_listResult) data.getSerializableExtra(
							"result");
					if (temp != null) {
						rechargeRecommendList = temp;
						refreshRecommendCount();
					}
					break;
				}
				default:
					break;
			}
		}
	}

	@Override
	public void onResponse(Response response, int errCode) {
		// Requests are matched by identity against the current fields, so a response from a
		// cancelled or replaced request matches no branch and is dropped.
		if (response.getHttpRequest() == userDetailRequest) {
			cancelUserDetailRequest();
			if (errCode == 0) {
				User_detail_qryResult result = (User_detail_qryResult) response;
				if (result.requestSuccess() && result.isValid()) {
					UserManager.getInstance().saveUserInfo(activity, result.userInfo);
					refreshUserInfo();
				}
			}
		} else if (response.getHttpRequest() == rechargeRecommendRequest) {
			cancelRechargeRecommendRequest();
			if (errCode == 0) {
				Recharge_recommend_listResult result = (Recharge_recommend_listResult) response;
				if (result.requestSuccess()) {
					rechargeRecommendList = result;
					refreshRecommendCount();
					// Only the totals are copied into an existing cache entry, so any reward list
					// the reward screen cached for this user is kept; without a cache entry the
					// whole result is stored.
					String userId = UserManager.getInstance().getUserId();
					Recharge_recommend_listResult cached = CacheManager.getRechargeRecommend(userId);
					if (cached != null) {
						cached.total_user_count = result.total_user_count;
						cached.total_coin_amount = result.total_coin_amount;
						CacheManager.saveRechargeRecommend(cached, userId);
					} else {
						CacheManager.saveRechargeRecommend(result, userId);
					}
				}
			}
		} else if (response.getHttpRequest() == sharingConfigRequest) {
			// If a config was already in memory, the tap has already shared, so the new config is
			// only stored. Otherwise this is the first config and sharing runs now, passing false
			// so no further request is made. On failure with no config, shareText(null) uses the
			// built-in text, so a tap made before any config was available still ends in a share.
			cancelSharingConfigRequest();
			dismissLoadingDialog();
			if (errCode == 0) {
				App_cfg_sharingResult result = (App_cfg_sharingResult) response;
				if (result.requestSuccess() && result.size() > 0) {
					if (this.sharingConfig != null && this.sharingConfig.size() > 0) {
						this.sharingConfig = result;
					} else {
						this.sharingConfig = result;
						shareRecommendText(false);
					}
					CacheManager.saveSharingConfig(this.sharingConfig, 5);
				} else {
					if (this.sharingConfig == null || this.sharingConfig.size() <= 0) {
						shareText(null);
					}
				}
			} else {
				if (this.sharingConfig == null || this.sharingConfig.size() <= 0) {
					shareText(null);
				}
			}
		}
	}

	/**
	 * Banner responses have their own listener because BannersRequest is given this object and not
	 * the view itself; errCode 1 and 2 are network failures, and toasts appear only when no
	 * banners are cached.
	 */
	private final RequestListener responseListener = new RequestListener() {

		@Override
		public void onResponse(Response response, int errCode) {
			cancelBannerRequest();
			dismissLoadingDialog();
			if (errCode == 1) {
				if (!hasBanners()) {
					showToastById(R.string.network_exception_retry_later); // 网络异常
				}
			} else if (errCode == 2) {
				if (!hasBanners()) {
					showToastById(R.string.network_timeout); // 网络超时
				}
			} else {
				Log.d("RecommendFdsViewEntity", "onRequestResponse() called with: " + "response = [" + response + "], httpError = [" + errCode + "]");
				Banners_qryResult result = (Banners_qryResult) response;
				// Success replaces the in-memory banners, repaints them and stores them under the
				// same key that onDelayedInit reads.
				if (result.requestSuccess()) {
					banners = result;
					refreshBanner();
					CacheManager.saveBanners(result, 200026);
				} else {
					if (!hasBanners()) {
						showToast(result.getMessage());
					}
				}
			}
		}
	};

	private boolean hasBanners() {
		return banners != null && banners.size() > 0;
	}

	@Override
	public void onCancel(DialogInterface dialog) {

	}

	@Override
	public void onTimeout(LoadingDialog dialog, int timeout) {

	}

	@Override
	public void onClick(View v) {
		// Both the code text and the tip beside it share the invite; loadConfig is true, so the
		// sharing config is refreshed as well.
		if (v == inviteCodeText || v == copyCodeTips) {
			shareRecommendText(true);
		} else if (v == recommendCountLayout) {
			Intent intent = new Intent(activity, RecommendRewardActivity.class);
			activity.startActivityWithAnim(intent, 1, R.anim.push_left_in, R.anim.push_right_out);
		}
	}

	private void shareRecommendText(boolean loadConfig) {
		// Looks in memory first, then in the cache under key 5, which is also the key used for the
		// request and for saving.
		if (sharingConfig == null || sharingConfig.size() <= 0) {
			sharingConfig = CacheManager.getSharingConfig(5);
		}
		if (sharingConfig != null && sharingConfig.size() > 0) {
			String shareText = "";
			// Uses the first entry with non-blank text and drops the rest; a "%s" in it is
			// replaced by the recommend code, so "Join with %s" becomes "Join with " followed by
			// the code. If no entry has text, the empty string makes shareText use its default.
			for (SharingContent content : sharingConfig.sharingContents) {
				if (content != null && StringUtil.isNotBlank(content.text)) {
					shareText = content.text;
					if (shareText.contains("%s")) {
						shareText = String.format(shareText, UserManager.getInstance().getRecommendCode());
					}
					break;
				}
			}
			shareText(shareText);
			// With a config on hand, sharing happens at once and a refresh may follow; with none,
			// sharing waits for the sharingConfigRequest response in onResponse.
			if (loadConfig) {
				loadSharingConfig();
			}
		} else {
			loadSharingConfig();
		}
	}

	private void shareText(String text) {
		// The default text is formatted with the app name, the recommend code and the app name
		// again, in that order.
		if (StringUtil.isBlank(text)) {
			text = String.format(activity.getString(R.string.recommendfds_share_text),
					activity.getString(R.string.app_name), UserManager.getInstance().getRecommendCode(),
					activity.getString(R.string.app_name));
		}
		// The text is copied to the clipboard before the chooser opens, so it stays available even
		// if the chooser is dismissed.
		ClipboardUtil.copyText(activity, text);
		showToastById(R.string.recommendfds_copycode_success);
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT, text);
		sendIntent.setType("text/plain");
		activity.startActivity(Intent.createChooser(sendIntent, "选择发送途径"));
	}

	private void loadSharingConfig() {
		cancelSharingConfigRequest();
		sharingConfigRequest = new AppCfgSharingRequest(this, 5);
		// Uses a 5000 ms timeout, and shows the dialog only when there is nothing to share yet and
		// the user is waiting on this response.
		sharingConfigRequest.startWithTimeout(activity.getApplicationContext(), 5000);
		if (sharingConfig == null || sharingConfig.size() <= 0) {
			showLoadingDialog(-1, true, 0);
		}
	}

	private void cancelSharingConfigRequest() {
		if (sharingConfigRequest != null) {
			sharingConfigRequest.cancelRequest();
			sharingConfigRequest = null;
		}
	}

	@Override
	public Intent getResultIntent() {
		// Returns an empty intent with no extras.
		Intent intent = new Intent();
		return intent;
	}

}
