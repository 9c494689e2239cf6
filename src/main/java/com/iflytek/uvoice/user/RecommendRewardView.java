/*
 * Shows the user's referral rewards as a header with the coin total and referred-user count above
 * a paged list of reward entries, with pull-to-refresh and load-more. onDelayedInit reads the
 * cached referral data and posts 1510; onMessage paints it and then either schedules an automatic
 * pull-to-refresh or, when the cache holds zero totals, loads the first page directly. A
 * first-page response replaces rewardList, caches it and repaints; a next-page response merges
 * into rewardList. getResultIntent returns rewardList under "result" for the referral screen.
 */
package com.iflytek.uvoice.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.addubbing.R;
import com.iflytek.common.util.NumberParser;
import com.iflytek.common.util.StringUtil;
import com.iflytek.commonactivity.ActivityDelegate;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.controlview.dialog.LoadingDialog;
import com.iflytek.domain.network.ListResponse;
import com.iflytek.domain.user.UserManager;
import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.iflytek.uvoice.helper.CacheManager;
import com.iflytek.uvoice.http.request2.RechargeRecommendListRequest;
import com.iflytek.uvoice.http.result.config.AppBaseConfigResult;
import com.iflytek.uvoice.http.result.user.Recharge_recommend_listResult;
import com.iflytek.uvoice.user.adapter.RecommendRewardAdapter;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

public class RecommendRewardView extends ActivityDelegate implements View.OnClickListener, RequestListener,
		XRecyclerView.LoadingListener, PtrHandler {
	private XRecyclerView recyclerView;
	private LinearLayoutManager layoutManager;
	private RecommendRewardAdapter adapter;
	private TextView rewardTips;
	private View coinLayout;
	private View userLayout;
	private TextView coinCountText;
	private TextView userCountText;
	private PtrClassicFrameLayout refreshLayout;
	private ViewStub errorViewStub;
	private View errorView;
	private TextView errorImageText;
	private ViewStub emptyViewStub;
	private View emptyView;
	private TextView noCoinText;

	/**
	 * Holds all pages loaded so far; its page_number gives the next page to request and hasMore
	 * decides whether loading continues.
	 */
	private Recharge_recommend_listResult rewardList;
	/**
	 * Two separate fields let onResponse tell a first-page response from a next-page one by
	 * identity.
	 */
	private RechargeRecommendListRequest firstPageRequest;
	private RechargeRecommendListRequest nextPageRequest;

	public RecommendRewardView(AnimationActivity activity) {
		super(activity);
	}

	@Override
	protected View createView() {
		View v = LayoutInflater.from(activity).inflate(R.layout.recommendreward_layout, null);
		recyclerView = (XRecyclerView) v.findViewById(R.id.recyclerview);
		layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
		recyclerView.setHasFixedSize(false);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setLoadingMoreEnabled(true);
		recyclerView.setLoadingListener(this);
		rewardTips = (TextView) v.findViewById(R.id.reward_tips);

		refreshLayout = (PtrClassicFrameLayout) v.findViewById(R.id.rotate_header_web_view_frame);
		refreshLayout.disableWhenHorizontalMove(true);
		refreshLayout.setLastUpdateTimeRelateObject(this);
		refreshLayout.setKeepHeaderWhenRefresh(true);
		refreshLayout.setPtrHandler(this);

		View headerView = LayoutInflater.from(activity).inflate(R.layout.recommendreward_header_layout, null);
		coinLayout = headerView.findViewById(R.id.shengbi_layout);
		userLayout = headerView.findViewById(R.id.user_layout);
		coinCountText = (TextView) headerView.findViewById(R.id.shengbi_count);
		userCountText = (TextView) headerView.findViewById(R.id.user_count);
		recyclerView.addHeaderView(headerView);

		// error view
		errorViewStub = (ViewStub) v.findViewById(R.id.query_failed_view_stub);
		emptyViewStub = (ViewStub) v.findViewById(R.id.recommend_empty_view_stub);

		// A non-blank QQ from the cached base config overrides the resource value in the tips
		// text.
		String qq = activity.getString(R.string.peiyinge_QQ);
		AppBaseConfigResult config = CacheManager.getAppBaseConfig();
		if (config != null && StringUtil.isNotBlank(config.qq)) {
			qq = config.qq;
		}
		rewardTips.setText(String.format(activity.getString(R.string.agent_tips), activity.getString(R.string.app_name),
				qq));
		return v;
	}

	@Override
	protected void onDelayedInit() {
		CacheManager.executeTask(new Runnable() {
			@Override
			public void run() {
				rewardList = CacheManager.getRechargeRecommend(UserManager.getInstance().getUserId());
				uiHandler.obtainMessage(1510).sendToTarget();
			}
		});
	}

	@Override
	public CharSequence getTitle() {
		return "奖励查看";
	}

	@Override
	public void onHostActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	protected void onMessage(Message msg) {
		switch (msg.what) {
			case 1510: {
				refreshView();
				// Non-null data with both totals at zero was already shown as the empty view by
				// refreshView, so the first page is requested directly; otherwise an automatic
				// pull-to-refresh is scheduled.
				if (rewardList == null || rewardList.total_count > 0 || rewardList.total_user_count > 0) {
					refreshList();
				} else {
					loadFirstPage();
				}
				break;
			}
			default:
				break;
		}
	}

	private void refreshView() {
		if (rewardList != null) {
			// The empty case is used only when both totals are zero or below; the empty view is
			// inflated once and replaces the list.
			if (rewardList.total_count <= 0 && rewardList.total_user_count <= 0) {
				inflateEmptyView();
				if (emptyView != null) {
					emptyView.setVisibility(View.VISIBLE);
					recyclerView.setVisibility(View.GONE);
				}
			} else {
				recyclerView.setVisibility(View.VISIBLE);
				if (emptyView != null) {
					emptyView.setVisibility(View.GONE);
				}
				refreshTotals();
				updateAdapter();
			}
		}
	}

	private void refreshTotals() {
		if (rewardList != null) {
			// Each figure gets a size from digitTextSize, and the smaller size, set by the larger
			// number, is used for both. For example, 1500 coins gives 42 and 12 users gives 54, so
			// both figures use 42.
			int coinSize = digitTextSize(NumberParser.parseInt(rewardList.getCoinAmount()));
			int userSize = digitTextSize(rewardList.total_user_count);
			int minSize = Math.min(coinSize, userSize);

			String coinAmount = rewardList.getCoinAmount();
			SpannableString coinSpan = new SpannableString(String.format("%s声币", coinAmount));
			AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(minSize, true);
			// The size span covers only the number, so the unit after it keeps the view's own
			// size.
			coinSpan.setSpan(sizeSpan, 0, coinAmount.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			coinCountText.setText(coinSpan);

			String userCount = String.valueOf(rewardList.total_user_count);
			SpannableString userSpan = new SpannableString(String.format("%s人", userCount));
			userSpan.setSpan(new AbsoluteSizeSpan(minSize, true), 0, userCount.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			userCountText.setText(userSpan);

			// The coin column's weight is the integer ratio of the two digit counts, capped at 2,
			// and it is set to 1 when the coin string has fewer than 3 characters. For example,
			// "12345" and "12" give 5/2=2, while "12" and "1" give 1. userCount always has at
			// least one character, so the division cannot divide by zero.
			int max = coinAmount.length() / userCount.length();
			LinearLayout.LayoutParams coinParams = (LinearLayout.LayoutParams) coinLayout.getLayoutParams();
			LinearLayout.LayoutParams userParams = (LinearLayout.LayoutParams) userLayout.getLayoutParams();
			coinParams.weight = max > 2 ? 2 : max;
			if (coinAmount.length() < 3) {
				coinParams.weight = 1;
			}
			userParams.weight = 1;
			coinLayout.setLayoutParams(coinParams);
			userLayout.setLayoutParams(userParams);
		}
	}

	private int digitTextSize(int count) {
		// Each step down in size covers one more decimal digit, from 54 below 100 to 24 at one
		// million and above.
		if (count < 100) {
			return 54;
		} else if (count < 1000) {
			return 48;
		} else if (count < 10000) {
			return 42;
		} else if (count < 100000) {
			return 36;
		} else if (count < 1000000) {
			return 30;
		}
		return 24;
	}

	private void updateAdapter() {
		if (rewardList != null) {
			// The adapter is created once and later gets new data through setData.
			if (adapter == null) {
				adapter = new RecommendRewardAdapter(rewardList.rechargeRecommends);
				recyclerView.setAdapter(adapter);
			} else {
				adapter.setData(rewardList.rechargeRecommends);
			}
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {

	}

	@Override
	public void onTimeout(LoadingDialog dialog, int timeout) {

	}

	@Override
	public void onLoadMore() {
		// A false result means there is no next page or no list yet, so load-more is switched off.
		if (!loadNextPage()) {
			recyclerView.setNoMore(true);
		}
	}

	@Override
	public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
		// Pull-to-refresh starts only when the list is scrolled to its top.
		return PtrDefaultHandler.checkContentCanBePulledDown(frame, recyclerView, header);
	}

	@Override
	public void onRefreshBegin(PtrFrameLayout frame) {
		loadFirstPage();
	}

	private void loadFirstPage() {
		// A pending next-page request is also cancelled, so an older page cannot merge into a
		// freshly loaded first page.
		cancelFirstPageRequest();
		cancelNextPageRequest();
		firstPageRequest = new RechargeRecommendListRequest(this, 20, 0,
				UserManager.getInstance().getUserId(), 3);
		firstPageRequest.start(activity);
	}

	private void cancelFirstPageRequest() {
		if (firstPageRequest != null) {
			firstPageRequest.cancelRequest();
			firstPageRequest = null;
		}
	}

	private boolean loadNextPage() {
		boolean result = false;
		if (rewardList != null && rewardList.hasMore()) {
			cancelNextPageRequest();
			// Pages hold 20 entries, and the page number is one past the last page that was merged
			// in.
			nextPageRequest = new RechargeRecommendListRequest(this, 20,
					rewardList.page_number + 1, UserManager.getInstance().getUserId(),
					3);
			nextPageRequest.start(activity);
			result = true;
		}
		return result;
	}

	private void cancelNextPageRequest() {
		if (nextPageRequest != null) {
			nextPageRequest.cancelRequest();
			nextPageRequest = null;
		}
	}

	private void showErrorView(boolean show, boolean net) {
		if (show) {
			inflateErrorView();
			if (errorImageText != null && errorView != null) {
				if (net) {
					errorImageText.setText(R.string.net_fail_tip);
				} else {
					errorImageText.setText(R.string.no_resource_try_click_again);
				}
				recyclerView.setVisibility(View.GONE);
				errorView.setVisibility(View.VISIBLE);
			}
		} else {
			recyclerView.setVisibility(View.VISIBLE);
			if (errorView != null) {
				errorView.setVisibility(View.GONE);
			}
		}
	}

	private void inflateErrorView() {
		// A ViewStub can be inflated only once, so the stub is dropped afterwards and errorView
		// guards any later calls.
		if (errorView == null && errorViewStub != null) {
			errorView = (View) errorViewStub.inflate();
			errorImageText = (TextView) errorView.findViewById(R.id.empty_image);
			errorView.setOnClickListener(this);
			errorViewStub = null;
		}
	}

	private void inflateEmptyView() {
		if (emptyView == null && emptyViewStub != null) {
			emptyView = (View) emptyViewStub.inflate();
			noCoinText = (TextView) emptyView.findViewById(R.id.noshengbi);
			// Only the "0" is enlarged to 54, which matches digitTextSize for small counts.
			SpannableString spanText = new SpannableString("0声币");
			AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(54, true);
			spanText.setSpan(sizeSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			noCoinText.setText(spanText);
			emptyViewStub = null;
		}
	}

	@Override
	public void onClick(View v) {
		// Tapping the error view retries through the same delayed automatic refresh.
		if (v == errorView) {
			refreshList();
		}
	}

	private void refreshList() {
		if (refreshLayout != null) {
			// Hides the error view, then after 600 ms triggers the refresh animation, which leads
			// to onRefreshBegin and so to loadFirstPage.
			showErrorView(false, false);
			refreshLayout.postDelayed(new Runnable() {
				@Override
				public void run() {
					refreshLayout.autoRefresh();
				}
			}, 600);
		}
	}

	@Override
	public void onResponse(Response response, int errCode) {
		if (response.getHttpRequest() == firstPageRequest) {
			handleFirstPageResult((ListResponse) response, errCode);
		} else if (response.getHttpRequest() == nextPageRequest) {
			handleNextPageResult((ListResponse) response, errCode);
		}
	}

	private void handleFirstPageResult(ListResponse response, int errCode) {
		// The header is collapsed first so it closes in every outcome; the error view appears only
		// when there is no list left to show.
		refreshLayout.refreshComplete();
		if (errCode == 1) { // 网络异常
			if (rewardList == null || rewardList.size() <= 0) {
				showErrorView(true, true);
			}
		} else if (errCode == 2) { // 网络超时
			if (rewardList == null || rewardList.size() <= 0) {
				showErrorView(true, true);
			}
		} else {
			if (response.requestSuccess()) {
				// A successful first page replaces the whole list and is cached per user; the
				// referral screen reads totals from that same cache entry.
				rewardList = (Recharge_recommend_listResult) response;
				recyclerView.refreshComplete();
				refreshView();
				CacheManager.saveRechargeRecommend(rewardList, UserManager.getInstance().getUserId());
				// Load-more stays enabled only while the server reports more pages.
				if (!rewardList.hasMore()) {
					recyclerView.setNoMore(true);
				} else {
					recyclerView.loadMoreComplete(1);
				}
			} else {
				if (rewardList == null || rewardList.size() <= 0) {
					showErrorView(true, false);
				}
			}
		}
	}

	private void handleNextPageResult(ListResponse response, int errCode) {
		if (errCode == 1) {
			showToastById(R.string.network_exception_retry_later); // 网络异常
			recyclerView.loadMoreComplete(-1);
		} else if (errCode == 2) { // 网络超时
			showToastById(R.string.network_timeout);
			recyclerView.loadMoreComplete(-1);
		} else {
			if (response.requestSuccess()) {
				if (response.size() > 0) {
					// The page metadata is merged before the entries are appended, so the next
					// hasMore check and page_number reflect the page just loaded.
					rewardList.merge(response);
					rewardList.add(((Recharge_recommend_listResult) response).rechargeRecommends);
					adapter.notifyDataSetChanged();
					if (!rewardList.hasMore()) {
						recyclerView.setNoMore(true);
					} else {
						recyclerView.loadMoreComplete(1);
					}
				} else {
					// A successful page with no entries ends loading even if hasMore reported more
					// before.
					recyclerView.setNoMore(true);
				}
			} else {
				// Server errors show a toast with the server's message and leave the list as it
				// was.
				showToast(response.getMessage());
				recyclerView.loadMoreComplete(0);
			}
		}
	}

	@Override
	public Intent getResultIntent() {
		// Null when nothing has loaded; otherwise the whole accumulated list is returned for the
		// referral screen to show its totals.
		Intent intent = null;
		if (rewardList != null) {
			intent = new Intent();
			intent.putExtra("result", rewardList);
		}
		return intent;
	}
}
