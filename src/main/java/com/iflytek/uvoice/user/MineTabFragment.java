/*
 * Runs the "mine" tab. It is a ListView whose header shows the avatar, name, coins, VIP icon and
 * work/store/draft counts, and whose menu rows are built once in initItems. Row clicks are
 * dispatched by itemId, and header clicks by view identity; most targets need a login, and
 * requireLogin opens the login screen for a result instead. Each onResume starts a VIP-info
 * request and a stats request together; pendingRequests and failCount decide whether a network
 * toast follows once both have answered. An optional ad row is inserted when the ad response
 * arrives, its impressions are reported on a later visible hint, and its clicks and deep links are
 * reported too.
 */
package com.iflytek.uvoice.user;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.addubbing.R;
import com.iflytek.common.system.AppPathManager;
import com.iflytek.common.util.FileUtil;
import com.iflytek.common.util.DateUtil;
import com.iflytek.common.util.PrefsUtil;
import com.iflytek.common.util.StringUtil;
import com.iflytek.common.util.ToastUtil;
import com.iflytek.commonactivity.BaseFragment;
import com.iflytek.commonbizhelper.image.ImageLoader;
import com.iflytek.controlview.dialog.ConfirmDialog;
import com.iflytek.domain.user.UserManager;
import com.iflytek.domain.bean.UserInfo;
import com.iflytek.domain.bean.VipUser;
import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.iflytek.uvoice.UVoiceApplication;
import com.iflytek.uvoice.create.DraftBoxActivity;
import com.iflytek.uvoice.web.H5UrlHelper;
import com.iflytek.uvoice.util.SpeakerHelper;
import com.iflytek.uvoice.helper.CacheManager;
import com.iflytek.uvoice.helper.SunflowerHelper;
import com.iflytek.uvoice.helper.UpgradeState;
import com.iflytek.uvoice.http.request.AdsRequest;
import com.iflytek.uvoice.http.request.ReportUrlRequest;
import com.iflytek.uvoice.http.request.VipInfoRequest;
import com.iflytek.uvoice.http.request2.UserDataStatRequest;
import com.iflytek.uvoice.http.result.AdsResult;
import com.iflytek.uvoice.http.result.UserVipInfoRequestResult;
import com.iflytek.uvoice.http.result.config.AppBaseConfigResult;
import com.iflytek.uvoice.http.result.config.App_upgradeResult;
import com.iflytek.uvoice.http.result.user.User_data_statResult;
import com.iflytek.uvoice.res.CommonH5Activity;
import com.iflytek.uvoice.res.MatrixVirtualAnchorActivity;
import com.iflytek.uvoice.service.UVoiceService;
import com.iflytek.uvoice.user.MineMenuItem.ItemType;
import com.iflytek.uvoice.user.MineMenuItem.MenuItemState;
import com.iflytek.uvoice.user.adapter.MineMenuAdapter;
import com.iflytek.uvoice.user.settings.FeedbackActivity;
import com.iflytek.uvoice.user.settings.SettingsActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Acts as the click listener for the header's views through onClick and as the row listener for
 * the list through onItemClick.
 */
public class MineTabFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
	private ListView listView;
	private View headerView;
	private SimpleDraweeView avatarView;
	private TextView nameText;
	private ImageView vipIcon;
	private TextView coinsText;
	private TextView buyVipText;
	private View loginButton;
	private View arrowView;
	private View myWorksView;
	private View myStoreView;
	private View myDraftView;
	private View newWorksBadge;
	private View newStoreBadge;
	private View loginInfoView;
	private View logoutInfoView;
	private View coinsInfoView;
	TextView workCountText;
	TextView storeCountText;
	TextView draftCountText;
	private View titleBar;

	private MineMenuItem recommendFdsItem;
	MineMenuItem recommendCodeItem;
	private MineMenuItem recruitItem;
	private MineMenuItem clearCacheItem;
	private MineMenuItem aboutItem;
	MineMenuAdapter adapter;
	ArrayList<MineMenuItem> items;

	private VipInfoRequest vipRequest = null;
	private UserDataStatRequest statRequest = null;
	/**
	 * Set to 2 by refreshAll and decremented once per callback in onRequestDone, so reaching zero
	 * means both requests of the current round have answered.
	 */
	private final AtomicInteger pendingRequests = new AtomicInteger(0);
	/**
	 * Counts failed requests in the current round. onRequestDone reads it and then resets it to
	 * zero.
	 */
	int failCount = 0;
	/**
	 * Makes ad impressions get reported at most once for the life of this fragment instance,
	 * however often it becomes visible.
	 */
	private boolean impressionSent = false;

	private CoinsReceiver coinsReceiver;

	/**
	 * Records which click was held back for login. requireLogin maps it through loginTypeFor into
	 * the login intent's "fromtype" extra.
	 */
	private int pendingLoginType; // 记录被登录请求拦截的事件类型

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without attaching, because the fragment framework adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.minetab_layout, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		listView = (ListView) view.findViewById(R.id.tablist);
		// The header has no parent when inflated and becomes list position 0 through
		// addHeaderView, which is why onItemClick subtracts one. adapter.getItem(0) still means
		// the first menu row, because the adapter never holds the header.
		headerView = LayoutInflater.from(hostActivity).inflate(R.layout.minetab_header_layout, null);
		avatarView = (SimpleDraweeView) headerView.findViewById(R.id.header_img);
		avatarView.setOnClickListener(this);
		nameText = (TextView) headerView.findViewById(R.id.caller);
		vipIcon = (ImageView) headerView.findViewById(R.id.caller_vip);
		coinsText = (TextView) headerView.findViewById(R.id.shengbi);
		buyVipText = (TextView) headerView.findViewById(R.id.buy_vip);
		buyVipText.setOnClickListener(this);
		workCountText = (TextView) headerView.findViewById(R.id.my_work_number);
		storeCountText = (TextView) headerView.findViewById(R.id.my_store_number);
		draftCountText = (TextView) headerView.findViewById(R.id.my_draft_number);
		titleBar = view.findViewById(R.id.minetab_title);
		// The title bar starts fully transparent and scrollListener fades it in as the header
		// scrolls away.
		titleBar.setAlpha(0f);

		loginButton = headerView.findViewById(R.id.loginbtn);
		loginButton.setOnClickListener(this);
		arrowView = headerView.findViewById(R.id.arrow);
		arrowView.setOnClickListener(this);
		myWorksView = headerView.findViewById(R.id.myworks);
		myStoreView = headerView.findViewById(R.id.mystore);
		myDraftView = headerView.findViewById(R.id.mydraft);
		myWorksView.setOnClickListener(this);
		myStoreView.setOnClickListener(this);
		myDraftView.setOnClickListener(this);
		newWorksBadge = headerView.findViewById(R.id.newworks);
		newStoreBadge = headerView.findViewById(R.id.newstore);
		loginInfoView = headerView.findViewById(R.id.login_info);
		logoutInfoView = headerView.findViewById(R.id.logout_info);
		coinsInfoView = headerView.findViewById(R.id.shengbi_info);
		headerView.setOnClickListener(this);
		listView.addHeaderView(headerView);

		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(scrollListener);
		// initItems must run before tryLazyLoad: the ad callback inserts relative to
		// recommendCodeItem and notifies the adapter, and both are created here.
		initItems();
		tryLazyLoad();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Registered once per fragment; the null check in registerCoinsReceiver keeps repeated
		// activity creation from adding a second receiver.
		registerCoinsReceiver();
	}

	/**
	 * Rows are laid out in runs that open with a STARTITEM and close with an ENDITEM. The ad
	 * callback preserves this when it appends an ENDITEM after recommendCodeItem.
	 */
	private void initItems() {
		items = new ArrayList<MineMenuItem>();
		// The VIP row has itemId 0 and is the first adapter item, so vipCallback and
		// refreshUserInfo reach it through adapter.getItem(0).
		items.add(new MineMenuItem(0, R.drawable.minetab_vip, getString(R.string.minetab_vip), ItemType.STARTITEM));
		// 调试入口
		items.add(new MineMenuItem(14, R.drawable.minetab_feedback, "DEBUG", ItemType.MIDITEM));
		// Ids 14, 15 and 16 route to openDebug, openMineActivity and openMatrixAnchor in
		// handleItemClick.
		items.add(new MineMenuItem(15, R.drawable.minetab_feedback, "个人中心", ItemType.MIDITEM));
		items.add(new MineMenuItem(16, R.drawable.minetab_feedback, "主播列表", ItemType.MIDITEM));

		items.add(new MineMenuItem(2, R.drawable.minetab_recharge, getString(R.string.minetab_recharge),
				ItemType.MIDITEM));
		items.add(new MineMenuItem(11, R.drawable.minetab_deals, getString(R.string.minetab_uncomplete_deals),
				ItemType.MIDITEM));
		items.add(new MineMenuItem(3, R.drawable.minetab_cosumption, getString(R.string.minetab_comsumption),
				ItemType.ENDITEM));
		recommendFdsItem = new MineMenuItem(5, R.drawable.minetab_recommendfds,
				getString(R.string.minetab_recommendfds), ItemType.STARTITEM);
		SharedPreferences prefs = PrefsUtil.getPrefs(hostActivity, "recommend_make_coin");
		// Defaults to true, so the dot shows until openRecommendFds first stores false.
		if (prefs.getBoolean("key_make_coin", true)) {
			recommendFdsItem.showRedDot = true;
		} else {
			recommendFdsItem.showRedDot = false;
		}
		items.add(recommendFdsItem);
		recommendCodeItem = new MineMenuItem(6, R.drawable.minetab_recommendcode,
				getString(R.string.minetab_recommendcode), ItemType.ENDITEM);
		items.add(recommendCodeItem);
		recruitItem = new MineMenuItem(8, R.drawable.recruit, getString(R.string.settings_recruit), ItemType.STARTITEM);
		prefs = PrefsUtil.getPrefs(hostActivity, "anchor_recruit");
		// Same pattern as the recommend-friends dot; openAnchorRecruit clears this flag.
		if (prefs.getBoolean("key_anchor_recruit", true)) {
			recruitItem.showRedDot = true;
		} else {
			recruitItem.showRedDot = false;
		}
		items.add(recruitItem);
		items.add(new MineMenuItem(7, R.drawable.minetab_feedback, getString(R.string.settings_feedback),
				ItemType.MIDITEM));
		clearCacheItem = new MineMenuItem(9, R.drawable.minetab_clear, getString(R.string.settings_clearcache),
				ItemType.MIDITEM);
		items.add(clearCacheItem);
		aboutItem = new MineMenuItem(4, R.drawable.minetab_about, getString(R.string.minetab_about), ItemType.ENDITEM);
		items.add(aboutItem);
		adapter = new MineMenuAdapter(hostActivity, items);
		listView.setAdapter(adapter);
	}

	/**
	 * Requests an ad only when there is no cached base config, the config has no ext5_field, or
	 * its xfad equals 1. Any other xfad value leaves the menu without an ad row.
	 */
	public void tryLazyLoad() {
		AppBaseConfigResult abcr = CacheManager.getAppBaseConfig();
		if (abcr == null || abcr.ext5_field == null || abcr.ext5_field.xfad == 1) {
			AdsRequest req = new AdsRequest(new RequestListener() {

				@Override
				public void onResponse(Response response, int errorCode) {
					try {
						AdsResult res = (AdsResult) response;
						// The row is added only for the shown rc value with a non-blank image and
						// title, plus at least one of a landing page or a deep link.
						// openDeepLinkOrH5 falls back from the deep link to the landing page.
						if (res.rc == 70200 && StringUtil.isNotBlank(res.image) && StringUtil.isNotBlank(res.title)
								&& (StringUtil.isNotBlank(res.landing) || StringUtil.isNotBlank(res.deep_link))) {
							// itemId 10 makes handleItemClick send clicks on this row to
							// openDeepLinkOrH5.
							adItem = new MineMenuItem(10, res.image, res.title, ItemType.ENDITEM);
							adItem.setSubtitle(res.text != null ? res.text : "");
							adItem.highlighted = true;
							// The ad row goes in right after the recommend-code row and shifts
							// every later item down. Clicks are dispatched by itemId, not by
							// position, so this only changes order.
							items.add(items.indexOf(recommendCodeItem) + 1, adItem);
							// recommendCodeItem now sits inside its run, so it changes from
							// ENDITEM to MIDITEM and the new ad row closes the run.
							recommendCodeItem.setItemType(ItemType.MIDITEM);
							recommendCodeItem.highlighted = true;
							adapter.notifyDataSetChanged();
							// Kept for setUserVisibleHint, which reports impr_url, and for
							// openDeepLinkOrH5, which reports the click and deep-link monitor
							// URLs.
							ads = res;

						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			req.start(hostActivity);
		}

	}

	public void reportUrl(String url) {
		// Blank or null URLs are skipped, and each remaining URL becomes its own ReportUrlRequest.
		if (StringUtil.isNotBlank(url)) {
			ReportUrlRequest req = new ReportUrlRequest(url);
			req.start(hostActivity);
		}
	}

	public void reportUrls(List<String> urls) {
		// Both overloads return early on a null or empty list, so callers can pass the ad's URL
		// lists without checking them.
		if (urls == null || urls.size() == 0) {
			return;
		}

		for (String url : urls) {
			reportUrl(url);
		}
	}

	public void reportUrls(List<String> urls, String errorCode) {
		if (urls == null || urls.size() == 0) {
			return;
		}

		for (String url : urls) {
			// Each URL has its ERROR_CODE placeholder replaced before reporting. For example,
			// "...?e=ERROR_CODE" with "3" is reported as "...?e=3".
			reportUrl(replaceErrorCode(url, errorCode));
		}
	}

	public String replaceErrorCode(String url, String errorCode) {
		if (url == null) {
			return null;
		}
		// replaceAll treats both arguments as regular-expression text. The placeholder holds no
		// special characters, and the callers here pass only "0" or "3" as the replacement.
		return url.replaceAll("ERROR_CODE", errorCode);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		// adapter is null until onViewCreated runs initItems, and this hint can arrive before
		// that, so nothing here runs that early.
		if (isVisibleToUser && adapter != null) {
			if (!impressionSent && ads != null) {
				reportUrls(ads.impr_url);
				impressionSent = true;
			}

			App_upgradeResult upgradeResult = UVoiceApplication.getInstance().getGlobalData().upgradeResult;
			// 比较之前点击的版本号、最新的版本号
			if (upgradeResult != null && upgradeResult.is_need_upgrade != 0) {
				SharedPreferences prefs = PrefsUtil.getPrefs(hostActivity, "upgrade_sp");
				String oldVersion = prefs.getString("key_upgrade_target_no", "");
				if (oldVersion != null && upgradeResult.target_version_no != null && !oldVersion.equals(upgradeResult.target_version_no)) {
					aboutItem.showRedDot = true;
					adapter.notifyDataSetChanged();
				} else {
					aboutItem.showRedDot = false;
				}
			}
		}
	}

	/**
	 * Confirming deletes the image cache, both works directories and the video zip cache on
	 * CacheManager's background task. The toast and subtitle update are then posted back through
	 * the handler.
	 */
	private void showClearCacheDialog() {
		ConfirmDialog dlg = new ConfirmDialog(hostActivity, "确认清除？", null, false);
		dlg.setListener(new ConfirmDialog.ConfirmListener() {

			@Override
			public void onConfirmed() {

				// 后台执行清除
				CacheManager.executeTask(new Runnable() {

					@Override
					public void run() {
						// 清除缓存图片
						ImageLoader.clearCache();

						// 清除作品合成缓存目录
						AppPathManager aManager = AppPathManager.getInstance();
						File releaseDir = new File(aManager.getWorksDir());
						aManager.deleteRecursively(releaseDir);
						File worksReleaseDir = new File(aManager.getWorksCacheDir(hostActivity));
						aManager.deleteRecursively(worksReleaseDir);

						// 清除视频水印缓存
						FileUtil.delete(aManager.getVideoZipCacheDir(hostActivity));

						handler.postIfAlive(new Runnable() {

							@Override
							public void run() {
								showErrorToast(R.string.clear_cache_complete, "");
								if (clearCacheItem != null) {
									// The subtitle is set straight to the empty-cache text rather
									// than being remeasured through refreshCacheSize.
									clearCacheItem.subtitle = hostActivity.getString(R.string.clear_cache_empty_format);
									adapter.notifyDataSetChanged();
								}
							}
						});
					}
				});
			}

			@Override
			public void onCancelled() {

			}
		});
		dlg.show();
	}

	/**
	 * Adds up the works directories, the image cache and the video zip cache on a background task,
	 * then formats the total on the handler's thread.
	 */
	private void refreshCacheSize() {
		// 执行后台计算
		CacheManager.executeTask(new Runnable() {

			@Override
			public void run() {
				AppPathManager aManager = AppPathManager.getInstance();
				// 当前创建的作品文件大小
				File worksCacheDir = new File(aManager.getWorksDir());
				long worksSize = aManager.getSizeRecursively(worksCacheDir);
				File worksTempDir = new File(aManager.getWorksCacheDir(hostActivity));
				worksSize += aManager.getSizeRecursively(worksTempDir);

				// 图片文件大小
				long imageSize = ImageLoader.getCacheSize();

				// 视频水印缓存大小
				File videoZipCacheDir = new File(aManager.getVideoZipCacheDir(hostActivity));
				// The long sizes are added first and then widened to float, which the formatting
				// below divides into KB or MB.
				final float totalSize = aManager.getSizeRecursively(videoZipCacheDir) + (worksSize + imageSize);

				handler.postIfAlive(new Runnable() {

					@Override
					public void run() {
						String strSize = "";
						// Under 100 bytes is shown as empty; under 1 MiB as kilobytes; anything
						// else as megabytes. For example, 512000 bytes is passed as 500.0 to the
						// KB format and 3145728 bytes as 3.0 to the MB format.
						if (totalSize < 100) {
							strSize = hostActivity.getString(R.string.clear_cache_empty_format);
						} else if (totalSize < 1024 * 1024) {
							float kSize = totalSize / 1024f;
							strSize = hostActivity.getString(R.string.clear_cache_in_k_format, kSize);
						} else {
							float mSize = totalSize / (1024f * 1024f);
							strSize = hostActivity.getString(R.string.clear_cache_in_m_format, mSize);
						}

						if (clearCacheItem != null) {
							clearCacheItem.subtitle = strSize;
							adapter.notifyDataSetChanged();
						}
					}
				});
			}
		});
	}

	/**
	 * Fills the header from UserManager's cached user info and the UpgradeState badges, then
	 * starts a fresh request round through refreshAll.
	 */
	private void refreshUserInfo() {

		UserManager um = UserManager.getInstance();

		UserInfo ui = um.userInfo;
		if (ui != null) {
			if (StringUtil.isNotBlank(ui.poster)) {
				ImageLoader.load(avatarView, ui.poster);
			} else {
				// 没有头像时用默认头像
				Uri uri = Uri.parse("res://" + getContext().getPackageName() + "/2130837620");
				avatarView.setImageURI(uri);
			}
		} else {
			Uri uri = Uri.parse("res://" + getContext().getPackageName() + "/2130837620");
			avatarView.setImageURI(uri);
		}

		if (um.isLoggedIn()) {
			loginButton.setVisibility(View.GONE);
			arrowView.setVisibility(View.VISIBLE);
			logoutInfoView.setVisibility(View.GONE);
			loginInfoView.setVisibility(View.VISIBLE);
			nameText.setText(um.getUserName());
			// A coins value of -1 in the cached user info is shown as "--" rather than as a
			// number.
			if (ui != null && ui.coins != -1) {
				String coins = um.getCoins();
				coinsText.setText(String.format(getString(R.string.my_shengbi), coins));
			} else {
				coinsText.setText(String.format(getString(R.string.my_shengbi), "--"));
			}
		} else {
			loginButton.setVisibility(View.VISIBLE);
			arrowView.setVisibility(View.GONE);
			logoutInfoView.setVisibility(View.VISIBLE);
			loginInfoView.setVisibility(View.GONE);
			// When logged out, the work and store counts show the placeholder, and the VIP row is
			// put in NOTLOGIN state before the requests return.
			workCountText.setText(getContext().getString(R.string.mine_no_work));
			storeCountText.setText(getContext().getString(R.string.mine_no_work));
			((MineMenuItem) adapter.getItem(0)).setState(MenuItemState.NOTLOGIN);
			adapter.notifyDataSetChanged();
		}
		// Pending works light the same badge as new works.
		if (UpgradeState.getInstance().hasNewWorks() || UpgradeState.getInstance().hasPendingWorks()) {
			newWorksBadge.setVisibility(View.VISIBLE);
		} else {
			newWorksBadge.setVisibility(View.GONE);
		}
		if (UpgradeState.getInstance().hasNewStore()) {
			newStoreBadge.setVisibility(View.VISIBLE);
		} else {
			newStoreBadge.setVisibility(View.GONE);
		}
		// Runs whether or not the user is logged in; vipCallback handles the logged-out case when
		// its response comes back.
		refreshAll();
	}

	/**
	 * The counter is set to 2 before either request starts, so each of the two callbacks
	 * decrements a counter that already expects it.
	 */
	private void refreshAll() {
		failCount = 0;
		pendingRequests.set(2);
		startVipRequest();
		startStatRequest();
	}

	/**
	 * Records a failure first, then sets the VIP row from the response: NOTLOGIN if logged out,
	 * NOTVIP if the request failed or the result is not a VIP, and otherwise NORMALVIP or
	 * EXPIREVIP.
	 */
	private final RequestListener vipCallback = new RequestCallback() {
		@Override
		public void onResponse(Response response, int errorCode) {
			if (errorCode != 0) {
				failCount++;
			}
			if (!UserManager.getInstance().isLoggedIn()) {
				((MineMenuItem) adapter.getItem(0)).setState(MenuItemState.NOTLOGIN);
				adapter.notifyDataSetChanged();
			} else {
				UserVipInfoRequestResult result = (UserVipInfoRequestResult) response;
				if (errorCode == 0 && result.requestSuccess() && SpeakerHelper.isVip(result)) {
					VipUser vip = result.vipUser;
					showVipIcon();

					// Counts the days from today to the VIP end date. An end 7 days out gives 7,
					// which is at most 10, so the row becomes EXPIREVIP with 7 remaining days; 30
					// days gives NORMALVIP.
					int days = DateUtil.daysBetween(DateUtil.formatTodayDate(), vip.getEnd_at());
					if (days <= 10) {
						((MineMenuItem) adapter.getItem(0)).setState(MenuItemState.EXPIREVIP);
						((MineMenuItem) adapter.getItem(0)).setRemainingDays(days);
					} else {
						((MineMenuItem) adapter.getItem(0)).setState(MenuItemState.NORMALVIP);
					}
					adapter.notifyDataSetChanged();
				} else {
					hideVipIcon();
					((MineMenuItem) adapter.getItem(0)).setState(MenuItemState.NOTVIP);
					adapter.notifyDataSetChanged();
				}
				// Copies the VIP verdict into the shared user info so other readers of UserManager
				// see the same state as this row.
				UserInfo ui = UserManager.getInstance().userInfo;
				if (ui != null) {
					ui.isVip = SpeakerHelper.isVip((UserVipInfoRequestResult) response);
				}
			}
			// Must stay last: the base call runs onRequestDone, which reads failCount, so this
			// callback's failure has to be counted first.
			super.onResponse(response, errorCode);
		}
	};

	private final RequestListener statCallback = new RequestCallback() {
		@Override
		public void onResponse(Response response, int errorCode) {
			// Real counts are shown only when the request succeeded at both the transport and
			// result level and the user is still logged in; every other path shows the placeholder
			// in all three fields.
			if (errorCode == 0) {
				User_data_statResult result = (User_data_statResult) response;
				if (result.requestSuccess() && UserManager.getInstance().isLoggedIn()) {
					workCountText.setText(String.valueOf(result.works_count));
					storeCountText.setText(String.valueOf(result.fav_count));
					draftCountText.setText(String.valueOf(result.drafts_count));
				} else {
					workCountText.setText(getContext().getString(R.string.mine_no_work));
					storeCountText.setText(getContext().getString(R.string.mine_no_work));
					draftCountText.setText(getContext().getString(R.string.mine_no_work));
				}
			} else {
				failCount++;
				workCountText.setText(getContext().getString(R.string.mine_no_work));
				storeCountText.setText(getContext().getString(R.string.mine_no_work));
				draftCountText.setText(getContext().getString(R.string.mine_no_work));
			}
			// As in vipCallback, the base call comes after the failure count so onRequestDone sees
			// it.
			super.onResponse(response, errorCode);
		}
	};

	private void startVipRequest() {
		// Any earlier VIP request is cancelled and dropped, so vipRequest refers only to the
		// latest one.
		cancelVipRequest();
		vipRequest = new VipInfoRequest(vipCallback);
		vipRequest.start(getContext());
	}

	private void cancelVipRequest() {
		if (vipRequest != null) {
			vipRequest.cancelRequest();
			vipRequest = null;
		}
	}

	private void startStatRequest() {
		// Same replace-before-start pattern as startVipRequest, applied to statRequest.
		cancelStatRequest();
		statRequest = new UserDataStatRequest(statCallback, 1, 0, 0, 0);
		statRequest.start(getContext());
	}

	private void cancelStatRequest() {
		if (statRequest != null) {
			statRequest.cancelRequest();
			statRequest = null;
		}
	}

	private void onRequestDone() {
		// A result below 1 ends the round. The toast shows only when both requests failed; for
		// example, one failure leaves failCount at 1, the counter goes 2, 1, 0, and no toast
		// appears. failCount is reset either way.
		if (pendingRequests.decrementAndGet() < 1) {
			if (failCount == 2) {
				ToastUtil.showTopToast(getActivity(), getResources().getString(R.string.network_exception_retry_later),
						Toast.LENGTH_LONG);

			}
			failCount = 0;
		}
	}

	// 显示金色VIP小图标
	final void showVipIcon() {
		// The golden icon and the hidden buy text go together; hideVipIcon restores the gray icon
		// and shows the buy text.
		vipIcon.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.vip_golden));
		buyVipText.setVisibility(View.GONE);
	}

	// 显示灰色VIP小图标
	final void hideVipIcon() {
		vipIcon.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.vip_gray));
		buyVipText.setVisibility(View.VISIBLE);
	}

	/**
	 * Called from CoinsReceiver when a "reqcoins_success" broadcast arrives, and reads the coin
	 * string from UserManager.
	 */
	private void refreshCoins() {
		String coins = UserManager.getInstance().getCoins();
		coinsText.setText(String.format(getString(R.string.my_shengbi), coins));
	}

	private void registerCoinsReceiver() {
		// The field doubles as the "registered" flag; unregisterCoinsReceiver clears it so a later
		// call can register again.
		if (coinsReceiver == null) {
			coinsReceiver = new CoinsReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("reqcoins_success");
			LocalBroadcastManager.getInstance(hostActivity).registerReceiver(coinsReceiver, filter);
		}
	}

	private class CoinsReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null && "reqcoins_success".equals(intent.getAction())) {
				refreshCoins();
			}
		}
	}

	private void unregisterCoinsReceiver() {
		if (coinsReceiver != null) {
			LocalBroadcastManager.getInstance(hostActivity).unregisterReceiver(coinsReceiver);
			coinsReceiver = null;
		}
	}

	@Override
	protected void onLazyLoad() {
		// 记录页面显示
		onPageShow();
		SunflowerHelper.logEvent(hostActivity, "0800000_06");
	}

	@Override
	protected void onVisibilityChanged(boolean active) {
		// On becoming active, the user's extended info is requested again and a page show is
		// logged; on becoming inactive, the page end is logged with both event keys.
		if (active) {
			UVoiceService.startRequestUserExtInfo(hostActivity);
			// 记录页面显示
			onPageShow();
			SunflowerHelper.logEvent(hostActivity, "0800000_06");
		} else {
			// 记录页面隐藏
			onPageHide();
			SunflowerHelper.onPageEnd(hostActivity, "0800000_07", "0800000_06");
		}
	}

	@Override
	public void onResume() {
		// Every resume starts the ext-info request, then refreshes the header (which starts the
		// VIP and stats round), then recomputes the cache subtitle.
		super.onResume();
		UVoiceService.startRequestUserExtInfo(hostActivity);
		refreshUserInfo();
		refreshCacheSize();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Both requests are cancelled with the view because their callbacks write to header views
		// and the adapter that belong to it.
		cancelVipRequest();
		cancelStatRequest();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The coins receiver lives from onActivityCreated to onDestroy, which is longer than the
		// view, so it is removed here rather than in onDestroyView.
		unregisterCoinsReceiver();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// List position 0 is the header, so rows start at position 1. Position 1 maps to items[0],
		// the VIP row, and clicks on the header itself fail the index check.
		int index = position - 1;
		if (items != null && index >= 0 && index < items.size()) {
			handleItemClick(items.get(index));
		}
	}

	private void handleItemClick(MineMenuItem item) {
		if (item == null) {
			return;
		}

		// Dispatch is by itemId rather than position, so inserting the ad row cannot send a click
		// to the wrong handler.
		switch (item.itemId) {
		case 0:
			openVipCenter();
			break;
		case 1:
			openMyWorks();
			break;
		case 2:
			openRecharge();
			break;
		case 3:
			openConsumption(false);
			break;
		case 4:
			openSettings();
			break;
		case 5:
			openRecommendFds();
			break;
		case 6:
			openRecommendCode();
			break;
		case 7:
			openFeedback();
			break;
		case 8:
			openAnchorRecruit();
			break;
		case 9:
			showClearCacheDialog();
			break;
		case 10:
			openDeepLinkOrH5();
			break;
		case 11:
			openConsumption(true);
			break;
		case 14:
			openDebug();
			break;
		case 15:
			openMineActivity();
			break;
		case 16:
			openMatrixAnchor();
			break;

		default:
			break;
		}
	}

	private void openMineActivity() {
		Intent intent = new Intent(hostActivity, MineActivity.class);
		startActivityWithAnim(intent);
	}

	private void openMatrixAnchor() {
		Intent intent = new Intent(hostActivity, MatrixVirtualAnchorActivity.class);
		startActivityWithAnim(intent);
	}

	AdsResult ads;

	private void openDeepLinkOrH5() {
		if (ads != null) {
			// Click URLs are reported before either destination is tried, whether the deep link or
			// the landing page is used.
			reportUrls(ads.click_url);
		}
		if (ads != null && StringUtil.isNotBlank(ads.deep_link)) {
			try {
				Uri uri = Uri.parse(ads.deep_link);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				// NEW_TASK lets the deep-link target start in its own task.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivityWithAnim(intent);

				if (ads != null) {
					reportUrls(ads.deep_link_monitor_url, "0");
				}

			} catch (Exception e) {
				// If parsing or starting the deep link throws, for example because no app handles
				// it, the monitor URLs are reported with "3" in place of ERROR_CODE and the
				// landing page is tried instead. Success reports "0".
				e.printStackTrace();

				if (ads != null) {
					reportUrls(ads.deep_link_monitor_url, "3");
				}

				openLandingPage();
			}
		} else {
			openLandingPage();
		}
	}

	private void openLandingPage() {
		// Without both a title and a landing URL the click does nothing.
		if (ads != null && StringUtil.isNotBlank(ads.title) && StringUtil.isNotBlank(ads.landing)) {
			Intent intent = new Intent(hostActivity, CommonH5Activity.class);
			intent.putExtra("link_url", ads.landing);
			intent.putExtra("title", ads.title);
			startActivityWithAnim(intent);
		}
	}

	private void openFeedback() {
		Intent intent = new Intent(hostActivity, FeedbackActivity.class);
		int inAnim = R.anim.push_left_in;
		int outAnim = R.anim.push_right_out;
		// Request code 4 makes onActivityResult post message 100010, which onMessage turns into
		// the feedback-success toast.
		startActivityForResultWithAnim(intent, 4, inAnim, outAnim);
		SunflowerHelper.logEvent(getContext(), "0800006_01");
	}

	private void openVipCenter() {
		if (UserManager.getInstance().isLoggedIn()) {
			Intent intent = new Intent(hostActivity, VipCenterActivity.class);
			startActivityWithAnim(intent);
		} else {
			// Each blocked action passes its own id to requireLogin, which loginTypeFor turns into
			// the login screen's source type.
			requireLogin(0);
		}
	}

	private void openMyWorks() {
		if (UserManager.getInstance().isLoggedIn()) {
			Intent intent = new Intent(hostActivity, MatrixMyWorksActivity.class);
			startActivityWithAnim(intent);
		} else {
			requireLogin(2);
		}
	}

	private void openMyStore() {
		if (UserManager.getInstance().isLoggedIn()) {
			Intent intent = new Intent(hostActivity, MyStoreActivity.class);
			startActivityWithAnim(intent);
		} else {
			requireLogin(7);
		}
	}

	private void openDraftBox() {
		if (UserManager.getInstance().isLoggedIn()) {
			Intent intent = new Intent(hostActivity, DraftBoxActivity.class);
			startActivityWithAnim(intent);
		} else {
			requireLogin(7);
		}

	}

	private void openRecharge() {
		if (UserManager.getInstance().isLoggedIn()) {
			Intent intent = new Intent(hostActivity, MatrixRechargeActivity.class);
			startActivityWithAnim(intent);
		} else {
			requireLogin(3);
		}
		SunflowerHelper.logEvent(getContext(), "0800002_01");
	}

	private void openConsumption(boolean showUncompleteDeals) {
		if (UserManager.getInstance().isLoggedIn()) {
			Intent intent = new Intent(hostActivity, ConsumptionRecordActivity.class);
			// The uncompleted-deals row (id 11) and the consumption row (id 3) open the same
			// screen, differing only in this extra.
			intent.putExtra("show_unfinished_orders", showUncompleteDeals);
			startActivityWithAnim(intent);
		} else {
			requireLogin(4);
		}
		SunflowerHelper.logEvent(getContext(), "0800003_01");
	}

	private void openSettings() {
		// Opening settings while the About dot shows stores the current target version, so
		// setUserVisibleHint finds the versions equal and keeps the dot off.
		if (aboutItem != null && aboutItem.showRedDot) {
			App_upgradeResult upgradeResult = UVoiceApplication.getInstance().getGlobalData().upgradeResult;
			// 记录点击时的版本号
			if (upgradeResult != null) {
				if (upgradeResult.target_version_no != null) {
					SharedPreferences prefs = PrefsUtil.getPrefs(hostActivity, "upgrade_sp");
					prefs.edit().putString("key_upgrade_target_no", upgradeResult.target_version_no).apply();
				}
			}
			aboutItem.showRedDot = false;
			adapter.notifyDataSetChanged();
		}
		Intent intent = new Intent(hostActivity, SettingsActivity.class);
		startActivityWithAnim(intent);
		SunflowerHelper.logEvent(getContext(), "0800007_01");
	}

	private void openRecommendFds() {
		SharedPreferences prefs = PrefsUtil.getPrefs(hostActivity, "recommend_make_coin");
		// The dot flag is cleared before the login check, so one tap hides it even when the user
		// is sent to log in instead.
		prefs.edit().putBoolean("key_make_coin", false).apply();

		if (recommendFdsItem != null && adapter != null) {
			recommendFdsItem.showRedDot = false;
			adapter.notifyDataSetChanged();
		}

		if (UserManager.getInstance().isLoggedIn()) {
			Intent intent = new Intent(hostActivity, RecommendFdsActivity.class);
			int inAnim = R.anim.push_left_in;
			int outAnim = R.anim.push_right_out;
			// Request code 2, like code 3 from openRecommendCode, makes onActivityResult request
			// the user's extended info again after a successful return.
			startActivityForResultWithAnim(intent, 2, inAnim, outAnim);
		} else {
			requireLogin(5);
		}
		SunflowerHelper.logEvent(getContext(), "0800004_01");

	}

	private void openRecommendCode() {
		if (UserManager.getInstance().isLoggedIn()) {
			Intent intent = new Intent(hostActivity, RecommendCodeActivity.class);
			int inAnim = R.anim.push_left_in;
			int outAnim = R.anim.push_right_out;
			startActivityForResultWithAnim(intent, 3, inAnim, outAnim);
		} else {
			requireLogin(6);
		}
		SunflowerHelper.logEvent(getContext(), "0800005_01");
	}

	private void openAnchorRecruit() {
		SharedPreferences prefs = PrefsUtil.getPrefs(hostActivity, "anchor_recruit");
		// Same clear-before-login pattern as openRecommendFds, using the anchor_recruit
		// preferences.
		prefs.edit().putBoolean("key_anchor_recruit", false).apply();
		if (recruitItem != null && adapter != null) {
			recruitItem.showRedDot = false;
			adapter.notifyDataSetChanged();
		}

		if (UserManager.getInstance().isLoggedIn()) {
			Intent intent = new Intent(hostActivity, CommonH5Activity.class);
			String linkUrl = H5UrlHelper.buildUrl(getString(R.string.to_be_anchor), hostActivity);
			intent.putExtra("link_url", linkUrl);
			intent.putExtra("title", "真人主播招募");
			startActivityWithAnim(intent);
		} else {
			requireLogin(8);
		}
		SunflowerHelper.logEvent(getContext(), "0800004_01");
	}

	@Override
	public void onClick(View v) {
		// The avatar, arrow and login button all lead to openAccountEdit, which itself sends
		// logged-out users to log in.
		if (v == avatarView || v == arrowView || v == loginButton) {
			openAccountEdit();
		} else if (v == buyVipText) {
			openVipCenter();
		} else if (v == myWorksView) {
			openMyWorks();
		} else if (v == myStoreView) {
			openMyStore();
		} else if (v == myDraftView) {
			openDraftBox();
		}
	}

	private void openAccountEdit() {
		if (UserManager.getInstance().isLoggedIn()) {
			Intent intent = new Intent(hostActivity, UserAccountEditActivity.class);
			int inAnim = R.anim.push_left_in;
			int outAnim = R.anim.push_right_out;
			startActivityWithAnim(intent, inAnim, outAnim);
		} else {
			requireLogin(1);
			SunflowerHelper.logEvent(getContext(), "0800001_01");
		}
	}

	private void requireLogin(int id) {
		// Uses request code 1 so that onActivityResult can show the first-login dialog after a
		// successful login when UserManager says the profile is incomplete.
		pendingLoginType = id;
		Intent intent = new Intent(hostActivity, MatrixLoginActivity.class);
		intent.putExtra("fromtype", loginTypeFor(pendingLoginType));
		int inAnim = R.anim.push_left_in;
		int outAnim = R.anim.push_right_out;
		startActivityForResultWithAnim(intent, 1, inAnim, outAnim);
	}

	// 把被拦截的事件类型转换为登录页的来源类型
	private int loginTypeFor(int loginType) {
		// Ids without a case, such as 1, 7 and 8, fall through to source type 0. For example, the
		// recharge id 3 becomes source type 2 and the VIP id 0 becomes 10.
		int fromType = 0;
		switch (loginType) {
		case 0:
			fromType = 10;
			break;
		case 2:
			fromType = 3;
			break;
		case 3:
			fromType = 2;
			break;
		case 4:
			fromType = 7;
			break;
		case 5:
			fromType = 4;
			break;
		case 6:
			fromType = 5;
			break;
		default:
			break;
		}

		return fromType;
	}

	@Override
	protected void onMessage(Message msg) {
		super.onMessage(msg);
		switch (msg.what) {
		// Message 100010 is sent with a 200 ms delay from onActivityResult after feedback returns
		// RESULT_OK.
		case 100010:
			showToast("反馈成功");
			break;
		default:
			break;
		}
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK returns are acted on; cancelled screens change nothing here.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 1) {
				if (UserManager.getInstance().needsCompleteInfo()) {
					MatrixLoginActivity.showFirstLoginDialog(getActivity());
				}

			} else if (requestCode == 2) {
				UVoiceService.startRequestUserExtInfo(hostActivity);
			} else if (requestCode == 3) {
				UVoiceService.startRequestUserExtInfo(hostActivity);
			} else if (requestCode == 4)
				handler.sendEmptyMessageDelayed(100010, 200L);

		}
	}

	private void openDebug() {
		Intent intent = new Intent(hostActivity, DebugActivity.class);
		startActivityWithAnim(intent);
		SunflowerHelper.logEvent(getContext(), "0800006_01");
	}




	/**
	 * Base class for vipCallback and statCallback. Each subclass does its own work and then calls
	 * this method, so every response, successful or failed, counts once toward the round in
	 * onRequestDone.
	 */
	abstract class RequestCallback implements RequestListener {

		@Override
		public void onResponse(Response response, int errorCode) {
			onRequestDone();
		}
	}

	/**
	 * Stays null until tryLazyLoad's callback accepts an ad response.
	 */
	MineMenuItem adItem;

	/**
	 * Fades the title bar in as the header scrolls off the top of the list.
	 */
	private final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView arg0, int arg1) {

		}

		@Override
		public void onScroll(AbsListView listView, int firstVisibleItem, int arg2, int arg3) {
			final float MAX_ALPHA = 0.9f;
			// While the header is the first visible item, getChildAt(0) is the header view, and
			// its alpha is four times the scrolled distance divided by its height. For a 400 px
			// header, 50 px scrolled gives 0.5 and 90 px or more is capped at 0.9.
			if (firstVisibleItem == 0) {

				View firstVisibleItemView = listView.getChildAt(0);
				if (firstVisibleItemView != null) {
					float h = firstVisibleItemView.getHeight();
					float alpha = ((listView.getTop() - firstVisibleItemView.getTop()) * 4.0f) / h;
					if (alpha > MAX_ALPHA) {
						alpha = MAX_ALPHA;
					}
					titleBar.setAlpha(alpha);
				}
			} else {
				// Once the header has left the screen, the bar stays at the same 0.9 cap.
				titleBar.setAlpha(MAX_ALPHA);
			}
		}
	};

}
