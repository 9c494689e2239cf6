/*
 * Runs the "mine" tab: a ListView whose header shows the user's avatar, name, coin balance and
 * works, favorites and drafts counts, and whose rows open screens, clear caches, check for
 * upgrades or open an optional ad. onViewCreated wires the header, starts an upgrade check, builds
 * the menu rows and asks for the ad. Each onResume redraws the header, which sends a VIP request
 * and a stats request in parallel; they share a pending counter and a failure count, so a network
 * toast appears only when both fail. Entries that need an account go through openLogin, and
 * onActivityResult reacts by request code. A local broadcast receiver keeps the coin text current.
 */
package com.iflytek.uvoice.user;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.DraweeView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.addubbing.R;
import com.iflytek.common.system.AppVersionUtil;
import com.iflytek.common.system.AppPathManager;
import com.iflytek.common.util.DateUtil;
import com.iflytek.common.util.FileUtil;
import com.iflytek.common.util.PrefsUtil;
import com.iflytek.common.util.StringUtil;
import com.iflytek.common.util.ToastUtil;
import com.iflytek.commonactivity.BaseFragment;
import com.iflytek.commonbizhelper.image.ImageLoader;
import com.iflytek.commonbizhelper.upgrade.UpgradeHelper.UpgradeCallback;
import com.iflytek.controlview.dialog.ConfirmDialog;
import com.iflytek.domain.user.UserManager;
import com.iflytek.domain.bean.UserInfo;
import com.iflytek.domain.bean.VipUser;
import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.iflytek.sunflower.FlowerCollector;
import com.iflytek.sunflower.entity.UserEntity;
import com.iflytek.uvoice.UVoiceApplication;
import com.iflytek.uvoice.web.H5UrlHelper;
import com.iflytek.uvoice.util.SpeakerHelper;
import com.iflytek.uvoice.biz.UpgradeManager;
import com.iflytek.uvoice.create.DraftBoxActivity;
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
import com.iflytek.uvoice.service.UVoiceService;
import com.iflytek.uvoice.user.adapter.MineMenuAdapter;
import com.iflytek.uvoice.user.settings.FeedbackActivity;
import com.iflytek.uvoice.user.settings.SettingsActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class MatrixMineTabFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * This is the same list object the adapter was built with, so inserting into it and calling
     * notifyDataSetChanged is enough to add a row.
     */
    private ArrayList<MineMenuItem> menuItems;
    MineMenuAdapter adapter;
    private ListView listView;
    private View headerView;
    private MineMenuItem recommendItem, anchorItem, clearCacheItem;
    // Item placed before the ad entry; it becomes a middle item once the ad is inserted
    private MineMenuItem itemBeforeAd;
    /**
     * Set only when an ad response passes every check in tryLazyLoad; its id 10 routes taps to
     * openAdLink.
     */
    private MineMenuItem adItem;
    /**
     * Its subtitle shows the installed version name, and tapping it (id 12) re-runs the upgrade
     * check.
     */
    private MineMenuItem versionItem;
    private SimpleDraweeView headerImage;
    private TextView nameText, coinsText;
    TextView worksCountText, storeCountText, draftCountText;
    private View loginButton, arrowView;
    private View myWorksView, myStoreView, myDraftView, newWorksView, newStoreView, logoutInfoView, coinsInfoView;
    private TextView logoutView;
    private View rechargeView;
    private CoinsReceiver coinsReceiver;
    private UpgradeManager upgradeManager;
    /**
     * Read only behind null checks, by the red-dot logic in setUserVisibleHint and openSettings.
     */
    private MineMenuItem upgradeItem;

    /**
     * The inflated layout is not attached here (attachToRoot is false), because the fragment
     * framework adds the returned view itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        return inflater.inflate(R.layout.matrix_minetab_layout, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);

        listView = (ListView) view.findViewById(R.id.tablist);
        // The header is inflated without a parent and added through addHeaderView, so it takes
        // list position 0 and every menu row moves down by one; onItemClick undoes that shift.
        headerView = LayoutInflater.from(hostActivity).inflate(R.layout.minetab_header_layout_v2, null);
        headerImage = (SimpleDraweeView) headerView.findViewById(R.id.header_img);
        headerImage.setOnClickListener(this);
        nameText = (TextView) headerView.findViewById(R.id.caller);
        coinsText = (TextView) headerView.findViewById(R.id.shengbi);
        worksCountText = (TextView) headerView.findViewById(R.id.my_work_number);
        storeCountText = (TextView) headerView.findViewById(R.id.my_store_number);
        draftCountText = (TextView) headerView.findViewById(R.id.my_draft_number);

        rechargeView = headerView.findViewById(R.id.mine_top_recharge);
        rechargeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openRecharge();
            }
        });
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
        newWorksView = headerView.findViewById(R.id.newworks);
        newStoreView = headerView.findViewById(R.id.newstore);
        logoutInfoView = headerView.findViewById(R.id.logout_info);
        coinsInfoView = headerView.findViewById(R.id.shengbi_info);
        logoutView = (TextView) view.findViewById(R.id.login_out);
        logoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLogoutConfirm();
            }
        });

        headerView.setOnClickListener(this);
        // The header is added before initMenuItems calls setAdapter, because older platform
        // ListView versions reject header views added after an adapter is set.
        listView.addHeaderView(headerView);
        listView.setOnItemClickListener(this);
        upgradeManager = UpgradeManager.getInstance();
        // An upgrade check starts as soon as the view exists; dataListener only reacts when an
        // upgrade finishes.
        upgradeManager.checkUpgrade(hostActivity, false, true, dataListener);
        // The rows must exist before tryLazyLoad runs, because tryLazyLoad returns early while
        // itemBeforeAd is still null.
        initMenuItems();

        tryLazyLoad();
    }

    /**
     * The logout runs only after the user confirms; cancelling leaves everything unchanged.
     */
    private void showLogoutConfirm() {
        ConfirmDialog dialog = new ConfirmDialog(hostActivity, "确认退出登录？", "", false);
        dialog.setListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirmed() {
                UserManager mgr = UserManager.getInstance();
                // Runs first because it reads the current id, phone and name before the stored
                // user info is replaced with an empty UserInfo.
                reportFlowerLogout(mgr);
                // -1 marks the balance as unknown, and refreshHeader shows "--" for it instead of
                // a number.
                mgr.userInfo.coins = -1;
                mgr.saveUserInfo(hostActivity, new UserInfo());
                // Clears the new-works and new-favorites badge state and the favorites count so
                // the next user does not inherit them.
                UpgradeState.getInstance().worksUpdated = false;
                UpgradeState.getInstance().storeUpdated = false;
                UpgradeState.getInstance().storeCount = 0;
                UVoiceService.onUserLogout(hostActivity);
                UVoiceService.onAccountChanged(hostActivity);
                CacheManager.clearCreateDraft();
                // Redraws the header in its logged-out form, which also sends the VIP and stats
                // requests again.
                refreshHeader();
            }

            @Override
            public void onCancelled() {

            }
        });
        dialog.show();
    }

    /**
     * Builds a UserEntity from the current account, binds it to FlowerCollector with the Logout
     * state, then flushes so the event is sent right away instead of waiting in a queue.
     */
    private void reportFlowerLogout(UserManager userManager) {
        UserEntity userEntity = new UserEntity();
        userEntity.setuId(userManager.getUserId());
        userEntity.setUNumber(userManager.getPhone());
        userEntity.setuName(userManager.getUserName());
        FlowerCollector.bindUser(hostActivity.getApplicationContext(), FlowerCollector.UserState.Logout, userEntity);
        FlowerCollector.flush(hostActivity.getApplicationContext());
    }

    /**
     * The coin receiver is registered here and removed in onDestroy; the null guard in
     * registerCoinsReceiver stops a second registration if this runs again.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        registerCoinsReceiver();
    }

    /**
     * Builds four rows in order: consumption (id 3), contact us (13), check update (12) and clear
     * cache (9), with item types marking the first, middle and last row.
     */
    private void initMenuItems() {
        menuItems = new ArrayList<MineMenuItem>();

        menuItems.add(new MineMenuItem(3, R.drawable.ic_mine_cosumption, getString(R.string.minetab_comsumption), MineMenuItem.ItemType.STARTITEM));

        menuItems.add(new MineMenuItem(13, R.drawable.ic_mine_contactus, "联系我们", MineMenuItem.ItemType.MIDITEM));

        versionItem = new MineMenuItem(12, R.drawable.ic_mine_update, "检查更新", MineMenuItem.ItemType.MIDITEM);
        versionItem.subtitle = "当前版本V" + AppVersionUtil.getAppVersionName(hostActivity, hostActivity.getPackageName());
        menuItems.add(versionItem);
        clearCacheItem = new MineMenuItem(9, R.drawable.ic_mine_clear, getString(R.string.settings_clearcache), MineMenuItem.ItemType.ENDITEM);
        menuItems.add(clearCacheItem);
        // Clear cache is the anchor that the ad row is inserted after.
        itemBeforeAd = clearCacheItem;

        adapter = new MineMenuAdapter(hostActivity, menuItems);
        listView.setAdapter(adapter);
    }

    /**
     * Skips the request when the rows are not built yet, or when a cached config has ext5_field
     * whose xfad is anything other than 1. With no cached config, or a config without ext5_field,
     * the ad is still requested. For example, xfad 0 sends nothing, while xfad 1 or a null config
     * sends the request.
     */
    public void tryLazyLoad() {
        if (itemBeforeAd == null)
            return;
        AppBaseConfigResult appBaseConfig = CacheManager.getAppBaseConfig();
        if (appBaseConfig != null && appBaseConfig.ext5_field != null && appBaseConfig.ext5_field.xfad != 1) {
            return;
        }

        AdsRequest req = new AdsRequest(new RequestListener() {
            @Override
            public void onResponse(Response response, int rc) {
                try {
                    AdsResult resp = (AdsResult) response;
                    // An ad is shown only when rc is 70200, the image and title are non-blank, and
                    // at least one of landing or deep_link is non-blank, so openAdLink always has
                    // a target.
                    if (resp.rc == 70200 //
                            && StringUtil.isNotBlank(resp.image) //
                            && StringUtil.isNotBlank(resp.title) //
                            && (StringUtil.isNotBlank(resp.landing) || StringUtil.isNotBlank(resp.deep_link))) {
                        // The ad becomes the new last row and the former last row is changed to a
                        // middle row, so the group still has one end item.
                        adItem = new MineMenuItem(10, resp.image, resp.title, MineMenuItem.ItemType.ENDITEM);
                        adItem.setSubtitle(resp.text != null ? resp.text : "");
                        adItem.highlighted = true;
                        // The ad goes right after itemBeforeAd.
                        menuItems.add(menuItems.indexOf(itemBeforeAd) + 1, adItem);
                        itemBeforeAd.setItemType(MineMenuItem.ItemType.MIDITEM);
                        itemBeforeAd.highlighted = true;
                        adapter.notifyDataSetChanged();
                        // adResult is set only after the row exists, and both the impression
                        // report and the click handler read it from here.
                        adResult = resp;
                    }
                } catch (Exception ex) {
                    // Any failure in this block, including a response that is not an AdsResult, is
                    // logged and no ad row is added.
                    ex.printStackTrace();
                }
            }
        });
        req.start(hostActivity);
    }

    /**
     * Impression URLs are sent at most once for each fragment instance, the first time the tab is
     * visible after the ad has loaded.
     */
    private AdsResult adResult;
    private boolean impressionSent = false;

    /**
     * A fire-and-forget report: no listener is passed and blank URLs are skipped.
     */
    public void trackUrl(String url) {
        if (StringUtil.isNotBlank(url)) {
            new ReportUrlRequest(url).start(hostActivity);
        }
    }

    /**
     * A null or empty list sends nothing; otherwise each URL is sent through trackUrl.
     */
    public void trackUrls(List<String> urls) {
        if (urls == null) {
            return;
        }
        if (urls.size() == 0) {
            return;
        }
        for (String url : urls) {
            trackUrl(url);
        }
    }

    /**
     * Each URL has its ERROR_CODE placeholder replaced with the given code before it is sent.
     */
    public void trackUrlsWithCode(List<String> urls, String code) {
        if (urls == null) {
            return;
        }
        if (urls.size() == 0) {
            return;
        }
        for (String url : urls) {
            url = replaceErrorCode(url, code);
            trackUrl(url);
        }
    }

    /**
     * replaceAll reads "ERROR_CODE" as a regular expression and code as a replacement string, so
     * "$" or "\" in code would be treated specially; the callers here pass only "0" or "3". A URL
     * ending in e=ERROR_CODE with code "3" becomes e=3.
     */
    public String replaceErrorCode(String url, String code) {
        if (url == null) {
            return null;
        }
        return url.replaceAll("ERROR_CODE", code);
    }

    /**
     * The adapter check skips calls that arrive before the view is built, since the visibility
     * hint can be set before onCreateView.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && adapter != null) {
            // If the ad loads while the tab is already visible, the impression waits until the
            // next visible hint.
            if (!impressionSent && adResult != null) {
                trackUrls(adResult.impr_url);
                impressionSent = true;
            }

            App_upgradeResult upgradeData = UVoiceApplication.getInstance().getGlobalData().upgradeResult;
            // The red-dot check runs only when an upgrade row exists and the global upgrade result
            // says an upgrade is needed.
            if (upgradeItem != null && upgradeData != null && upgradeData.is_need_upgrade != 0) {
                String sp_key_target_no = PrefsUtil.getPrefs(hostActivity, "upgrade_sp").getString("key_upgrade_target_no", "");//获取已记录的版本号
                // The dot shows when the stored target version differs from the server's target.
                // The stored default is "", so an upgrade the user has never dismissed shows the
                // dot. A null server target takes the else branch and hides it.
                if (null != sp_key_target_no && null != upgradeData.target_version_no && !sp_key_target_no.equals(upgradeData.target_version_no)) {//服务器返回的版本号和记录的版本号不一样
                    upgradeItem.showRedDot = true;
                    adapter.notifyDataSetChanged();
                } else {
                    upgradeItem.showRedDot = false;
                }
            }
        }
    }

    /**
     * The deletion runs on CacheManager's background executor after confirmation, and the UI
     * update is then posted back to the main thread.
     */
    private void showClearCacheConfirm() {
        ConfirmDialog dialog = new ConfirmDialog(hostActivity, "确认清除？", null, false);
        dialog.setListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirmed() {
                CacheManager.executeTask(new Runnable() {
                    @Override
                    public void run() {
                        // Clears the same four locations that refreshCacheSize adds up, so after
                        // clearing the subtitle can be set straight to the empty text without
                        // measuring again.
                        ImageLoader.clearCache();
                        AppPathManager manager = AppPathManager.getInstance();
                        manager.deleteRecursively(new File(manager.getWorksDir()));
                        manager.deleteRecursively(new File(manager.getWorksCacheDir(hostActivity)));
                        FileUtil.delete(manager.getVideoZipCacheDir(hostActivity));
                        // The toast and the adapter change touch views, so they must run on the
                        // main thread.
                        postToMainThread(new Runnable() {
                            @Override
                            public void run() {
                                showErrorToast(R.string.clear_cache_complete, "");
                                if (clearCacheItem != null) {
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
        dialog.show();
    }

    /**
     * Adds up the works directory, the works cache directory, the image cache and the video zip
     * cache off the main thread, then posts a formatted size back to the clear-cache row.
     */
    private void refreshCacheSize() {
        CacheManager.executeTask(new Runnable() {
            @Override
            public void run() {
                AppPathManager manager = AppPathManager.getInstance();
                long size = manager.getSizeRecursively(new File(manager.getWorksDir())) + manager.getSizeRecursively(new File(manager.getWorksCacheDir(hostActivity)));
                long imageSize = ImageLoader.getCacheSize();
                size += imageSize;
                size += manager.getSizeRecursively(new File(manager.getVideoZipCacheDir(hostActivity)));
                // Stored as a float so the division below keeps its fraction.
                final float cacheSize = size;

                postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        String cacheInfo = null;
                        // Anything under 100 bytes counts as empty; under 1 MiB it is shown in KB,
                        // otherwise in MB. For example, 512000 bytes shows as 500.0 KB and 3145728
                        // bytes as 3.0 MB.
                        if (cacheSize < 100) {
                            cacheInfo = hostActivity.getString(R.string.clear_cache_empty_format);
                        } else if (cacheSize < 1024 * 1024) {
                            float size = cacheSize / 1024.f;
                            cacheInfo = hostActivity.getString(R.string.clear_cache_in_k_format, size);
                        } else {
                            float size = cacheSize / (1024 * 1024.f);
                            cacheInfo = hostActivity.getString(R.string.clear_cache_in_m_format, size);
                        }

                        // The row may be missing, so the subtitle is written only when it exists.
                        if (clearCacheItem != null) {
                            clearCacheItem.subtitle = cacheInfo;
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });
    }

    private void refreshHeader() {
        UserManager userManager = UserManager.getInstance();
        UserInfo info = userManager.userInfo;
        if (!userManager.isLoggedIn()) {
            Uri uri = Uri.parse("res://" + this.getContext().getPackageName() + "/2130838004");
            headerImage.setImageURI(uri);
            Log.i("MINETAG", "refreshHeader 未登录");
        } else {
            Log.i("MINETAG", "refreshHeader 登录");
            if (info != null) {
                if (StringUtil.isNotBlank(info.poster)) {
                    ImageLoader.load((DraweeView) headerImage, info.poster);
                } else {
                    Uri uri = Uri.parse("res://" + this.getContext().getPackageName() + "/2130837620");
                    headerImage.setImageURI(uri);
                }
            } else {
                Uri uri = Uri.parse("res://" + this.getContext().getPackageName() + "/2130837620");
                headerImage.setImageURI(uri);
            }
        }

        // The logged-in and logged-out branches set the same six views, so every view is always
        // left in a known state.
        if (userManager.isLoggedIn()) {
            loginButton.setVisibility(View.GONE);
            arrowView.setVisibility(View.GONE);
            logoutInfoView.setVisibility(View.GONE);
            nameText.setVisibility(View.VISIBLE);
            coinsInfoView.setVisibility(View.VISIBLE);
            logoutView.setVisibility(View.VISIBLE);
            nameText.setText(userManager.getUserName());
            // A missing user info or the -1 marker set at logout shows "--" instead of a balance.
            if (info != null && info.coins != -1) {
                coinsText.setText(String.format(getString(R.string.my_shengbi), userManager.getCoins()));
            } else {
                coinsText.setText(String.format(getString(R.string.my_shengbi), "--"));
            }
        } else {
            loginButton.setVisibility(View.VISIBLE);
            arrowView.setVisibility(View.GONE);
            logoutInfoView.setVisibility(View.GONE);
            nameText.setVisibility(View.GONE);
            coinsInfoView.setVisibility(View.INVISIBLE);
            logoutView.setVisibility(View.GONE);

            // Logged out, the counts drop to zero at once, and row 0 is set to NOTLOGIN without
            // waiting for the VIP response.
            worksCountText.setText("0");
            storeCountText.setText("0");
            ((MineMenuItem) adapter.getItem(0)).setState(MineMenuItem.MenuItemState.NOTLOGIN);
            adapter.notifyDataSetChanged();
        }

        // The works badge shows for new works and also for works that are still pending.
        if (UpgradeState.getInstance().hasNewWorks() || UpgradeState.getInstance().hasPendingWorks()) {
            newWorksView.setVisibility(View.VISIBLE);
        } else {
            newWorksView.setVisibility(View.GONE);
        }

        if (UpgradeState.getInstance().hasNewStore()) {
            newStoreView.setVisibility(View.VISIBLE);
        } else {
            newStoreView.setVisibility(View.GONE);
        }

        // Every header redraw ends by sending both data requests again.
        refreshData();
    }

    /**
     * Counts how many of the two header requests have not answered yet; each callback decrements
     * it through RequestCallback.
     */
    private final AtomicInteger pendingRequests = new AtomicInteger(0);
    /**
     * The requests are kept so they can be cancelled before a new one is sent and when the view is
     * destroyed.
     */
    private UserDataStatRequest statRequest = null;
    private VipInfoRequest vipRequest = null;

    /**
     * The failure count and the counter are reset before either request starts, so a callback that
     * answers at once still decrements from 2.
     */
    private void refreshData() {
        this.failureCount = 0;
        this.pendingRequests.set(2);
        requestVipInfo();
        requestUserStat();
    }

    /**
     * Cancels the previous request first, so repeated resumes leave only one VIP request in
     * flight.
     */
    private void requestVipInfo() {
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

    /**
     * Replaces any earlier stats request in the same way as requestVipInfo.
     */
    private void requestUserStat() {
        cancelUserStat();
        statRequest = new UserDataStatRequest(statCallback, 1, 0, 0, 0);
        statRequest.start(getContext());
    }

    private void cancelUserStat() {
        if (statRequest != null) {
            statRequest.cancelRequest();
            statRequest = null;
        }
    }

    /**
     * Each callback adds one when its request fails; onRequestFinished reads it and resets it.
     */
    int failureCount = 0;

    /**
     * When the last answer arrives, the counter reaches 0 and the toast appears only if both
     * requests failed. For example, a failed VIP request with a good stats request leaves the
     * count at 1, so no toast appears; two failures make it 2 and show the toast.
     */
    private void onRequestFinished() {
        if (pendingRequests.decrementAndGet() < 1) {
            if (failureCount == 2) {
                ToastUtil.showTopToast(this.getActivity(), this.getResources().getString(R.string.network_exception_retry_later), 1);
            }
            failureCount = 0;
        }
    }

    /**
     * The shared base for the two header callbacks. The subclasses update failureCount and then
     * call super, so the count is final when onRequestFinished checks it.
     */
    abstract class RequestCallback implements RequestListener {

        @Override
        public void onResponse(Response result, int rc) {

            onRequestFinished();
        }

    }

    final void onVipLoaded() {
    }

    final void onVipFailed() {
    }


    /**
     * Any non-zero rc counts as a failure. Logged out, row 0 becomes NOTLOGIN. Logged in, a
     * successful response that SpeakerHelper counts as VIP gives EXPIREVIP or NORMALVIP depending
     * on the days left, and every other case gives NOTVIP.
     */
    private final RequestListener vipCallback = new RequestCallback() {
        @Override
        public void onResponse(Response result, int rc) {
            if (rc != 0) {
                failureCount += 1;
            }
            UserManager userManager = UserManager.getInstance();
            //用户未登陆
            if (!userManager.isLoggedIn()){
                ((MineMenuItem) adapter.getItem(0)).setState(MineMenuItem.MenuItemState.NOTLOGIN);
                adapter.notifyDataSetChanged();
            }else{
                UserVipInfoRequestResult userVipInfo = (UserVipInfoRequestResult) result;
                if (rc == 0 && userVipInfo.requestSuccess() && SpeakerHelper.isVip(userVipInfo)) {
                    VipUser vipUser = userVipInfo.vipUser;
                    onVipLoaded();
                    // Counts the days from today's formatted date to the VIP end date. Any result
                    // of 10 or less picks EXPIREVIP with that number, so 5 days left shows
                    // EXPIREVIP with 5, and 30 days left shows NORMALVIP.
                    int days = DateUtil.daysBetween(DateUtil.formatTodayDate(), vipUser.getEnd_at());
                    if (days <= 10) {
                        ((MineMenuItem) adapter.getItem(0)).setState(MineMenuItem.MenuItemState.EXPIREVIP);
                        ((MineMenuItem) adapter.getItem(0)).setRemainingDays(days);
                    } else {
                        ((MineMenuItem) adapter.getItem(0)).setState(MineMenuItem.MenuItemState.NORMALVIP);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    onVipFailed();
                    ((MineMenuItem) adapter.getItem(0)). setState(MineMenuItem.MenuItemState.NOTVIP);
                    adapter.notifyDataSetChanged();
                }
                // The cached user info's VIP flag is set from the same response whatever rc was,
                // so other screens reading it see this latest result.
                UserInfo info = UserManager.getInstance().userInfo;
                if (info != null) {
                    info.isVip = SpeakerHelper.isVip((UserVipInfoRequestResult) result);
                }
            }
            // Called last so that onRequestFinished sees this response's failure already counted.
            super.onResponse(result, rc);
        }
    };
    /**
     * Only a non-zero rc counts as a failure. A response with rc 0 that is not successful, or that
     * arrives after logout, sets the counts to zero without adding to the toast condition.
     */
    private final RequestListener statCallback = new RequestCallback() {
        @Override
        public void onResponse(Response result, int rc) {
            if (rc == 0) {
                User_data_statResult resp = (User_data_statResult) result;
                if (resp.requestSuccess() && UserManager.getInstance().isLoggedIn()) {
                    worksCountText.setText(String.valueOf(resp.works_count));
                    storeCountText.setText(String.valueOf(resp.fav_count));
                    draftCountText.setText(String.valueOf(resp.drafts_count));
                } else {
                    worksCountText.setText("0");
                    storeCountText.setText("0");
                    draftCountText.setText("0");
                }
            } else {
                failureCount += 1;

                worksCountText.setText("0");
                storeCountText.setText("0");
                draftCountText.setText("0");
            }
            super.onResponse(result, rc);
        }
    };

    /**
     * Called by the coin broadcast; unlike refreshHeader it always shows the manager's current
     * coins and never "--".
     */
    private void refreshCoins() {
        coinsText.setText(String.format(getString(R.string.my_shengbi), UserManager.getInstance().getCoins()));
    }

    /**
     * The action string must match the one used by whoever broadcasts a finished coin request.
     */
    private void registerCoinsReceiver() {
        if (coinsReceiver == null) {
            coinsReceiver = new CoinsReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("reqcoins_success");
            LocalBroadcastManager.getInstance(hostActivity).registerReceiver(coinsReceiver, filter);
        }
    }

    /**
     * Setting the field back to null lets a later registerCoinsReceiver register again.
     */
    private void unregisterCoinsReceiver() {
        if (coinsReceiver != null) {
            LocalBroadcastManager.getInstance(hostActivity).unregisterReceiver(coinsReceiver);
            coinsReceiver = null;
        }
    }

    /**
     * Records the page as shown and logs the same event id that onVisibilityChanged logs when the
     * tab becomes visible.
     */
    @Override
    protected void onLazyLoad() {
        onPageShow();
        SunflowerHelper.logEvent(hostActivity, "0800000_06");
    }

    /**
     * Becoming visible refreshes the extra user info and starts page tracking; becoming hidden
     * ends it and logs the page-end pair of event ids.
     */
    @Override
    protected void onVisibilityChanged(boolean isVisible) {
        if (isVisible) {
            UVoiceService.startRequestUserExtInfo(hostActivity);
            onPageShow();
            SunflowerHelper.logEvent(hostActivity, "0800000_06");
        } else {
            onPageHide();
            SunflowerHelper.onPageEnd(hostActivity, "0800000_07", "0800000_06");
        }
    }

    /**
     * Each resume refreshes the extra user info, redraws the header (which sends both data
     * requests again) and measures the cache again.
     */
    @Override
    public void onResume() {
        super.onResume();
        UVoiceService.startRequestUserExtInfo(hostActivity);
        refreshHeader();
        refreshCacheSize();
    }

    /**
     * In-flight requests are cancelled because their callbacks write to header views that belong
     * to this view hierarchy.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        cancelVipRequest();
        cancelUserStat();
    }

    /**
     * Unregisters the coin receiver, matching its registration in onActivityCreated.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterCoinsReceiver();
    }

    /**
     * Tapping the first menu row reports position 1, which maps to index 0 (consumption); tapping
     * the header reports 0, which becomes -1 and is ignored.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        position -= 1; // header occupies position
        if (menuItems != null && position >= 0 && position < menuItems.size()) {
            onMenuItemSelected(menuItems.get(position));
        }
    }

    /**
     * Dispatches on itemId; ids with no case do nothing. The rows built here use 3, 13, 12 and 9,
     * plus 10 for an ad row.
     */
    private void onMenuItemSelected(MineMenuItem item) {
        if (item != null) {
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
                case 5:
                    openRecommendFds();
                    break;
                case 6:
                    openRecommendCode();
                    break;
                case 3:
                    openConsumption(false);
                    break;
                case 7:
                    openFeedback();
                    break;
                case 4:
                    openSettings();
                    break;
                case 8:
                    openAnchorRecruit();
                    break;
                case 9:
                    showClearCacheConfirm();
                    break;
                case 10:
                    openAdLink();
                    break;
                case 11:
                    openConsumption(true);
                    break;
                case 12:
                    if (upgradeManager != null) {
                        // Tapping the version row runs the same check as onViewCreated, except
                        // that the third argument is false.
                        upgradeManager.checkUpgrade(hostActivity, false, false, dataListener);
                    }
                    break;
                case 13:
                    openContactUs();
                    break;
            }
        }
    }

    /**
     * The built-in contact URL from resources is used unless the cached config has a non-blank
     * contact_url; either one is then passed through H5UrlHelper.buildUrl.
     */
    private void openContactUs() {
        AppBaseConfigResult appBaseConfig = CacheManager.getAppBaseConfig();
        final String contactsus_url = hostActivity.getString(R.string.contactsus_url);
        String url = contactsus_url;
        if (appBaseConfig != null && StringUtil.isNotBlank(appBaseConfig.contact_url)) {
            url = appBaseConfig.contact_url;
        }
        url = H5UrlHelper.buildUrl(url, hostActivity);

        Intent intent = new Intent(hostActivity, CommonH5Activity.class);
        intent.putExtra("link_url", url);
        intent.putExtra("title", hostActivity.getString(R.string.settings_contactsus));
        startActivityWithAnim(intent);
    }

    /**
     * Click URLs are reported first. A deep link is opened with a VIEW intent in a new task and
     * reported with code "0". If starting it throws, for example because no app handles the link,
     * it is reported with code "3" and the landing page opens instead. Without a deep link the
     * landing page opens directly.
     */
    private void openAdLink() {
        if (adResult != null) {
            trackUrls(adResult.click_url);
        }
        if (adResult != null && StringUtil.isNotBlank(adResult.deep_link)) {
            try {
                Uri uri = Uri.parse(adResult.deep_link);
                Intent intent = new Intent("android.intent.action.VIEW", uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivityWithAnim(intent);
                if (adResult != null) {
                    trackUrlsWithCode(adResult.deep_link_monitor_url, "0");
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (adResult != null) {
                    trackUrlsWithCode(adResult.deep_link_monitor_url, "3");
                }
                openAdLanding();
            }
        } else {
            openAdLanding();
        }
    }

    /**
     * Opens nothing unless both the title and the landing URL are non-blank.
     */
    private void openAdLanding() {
        if (adResult != null && StringUtil.isNotBlank(adResult.title) && StringUtil.isNotBlank(adResult.landing)) {
            Intent intent = new Intent(hostActivity, CommonH5Activity.class);
            intent.putExtra("link_url", adResult.landing);
            intent.putExtra("title", adResult.title);
            startActivityWithAnim(intent);
        }
    }

    /**
     * Uses request code 4; a RESULT_OK for it makes onActivityResult post message 100010, which
     * onMessage turns into a toast.
     */
    private void openFeedback() {
        startActivityForResultWithAnim(new Intent(hostActivity, FeedbackActivity.class), 4, R.anim.push_left_in, R.anim.push_right_out);
        SunflowerHelper.logEvent(getContext(), "0800006_01");
    }

    /**
     * This and the other entry points below open their screen when logged in and otherwise pass an
     * entry-specific login type to openLogin.
     */
    private void openVipCenter(){
        if (UserManager.getInstance().isLoggedIn()) {
            startActivityWithAnim(new Intent(hostActivity, VipCenterActivity.class));
        } else {
            openLogin(0);
        }
    }

    private void openMyWorks() {
        if (UserManager.getInstance().isLoggedIn()) {
            startActivityWithAnim(new Intent(hostActivity, MatrixMyWorksActivity.class));
        } else {
            openLogin(2);
        }
    }

    /**
     * Passes login type 7, which has no case in mapLoginType, so the login screen gets fromtype 0.
     */
    private void openMyStore() {
        if (UserManager.getInstance().isLoggedIn()) {
            startActivityWithAnim(new Intent(hostActivity, MyStoreActivity.class));
        } else {
            openLogin(7);
        }
    }

    private void openDraftBox() {
        if (UserManager.getInstance().isLoggedIn()) {
            startActivityWithAnim(new Intent(hostActivity, DraftBoxActivity.class));
        } else {
            openLogin(7);
        }
    }

    /**
     * The event is logged whether or not the user is logged in.
     */
    final void openRecharge() {
        if (UserManager.getInstance().isLoggedIn()) {
            startActivityWithAnim(new Intent(hostActivity, MatrixRechargeActivity.class));
        } else {
            openLogin(3);
        }
        SunflowerHelper.logEvent(getContext(), "0800002_01");
    }

    /**
     * The flag is passed on as "show_unfinished_orders": row 3 passes false and row 11 passes
     * true.
     */
    private void openConsumption(boolean default_unfinished) {
        if (UserManager.getInstance().isLoggedIn()) {
            Intent intent = new Intent(hostActivity, ConsumptionRecordActivity.class);
            intent.putExtra("show_unfinished_orders", default_unfinished);
            startActivityWithAnim(intent);
        } else {
            openLogin(4);
        }
        SunflowerHelper.logEvent(getContext(), "0800003_01");
    }

    /**
     * onUpgradeDone clears the global upgrade result, so setUserVisibleHint stops deciding the red
     * dot until a new result is stored.
     */
    UpgradeCallback dataListener = new UpgradeCallback() {//用于更新的回调。

        @Override
        public void onUpgradeDone() {
            UVoiceApplication.getInstance().getGlobalData().upgradeResult = null;
        }

        @Override
        public void onNoUpgrade() {

        }

        @Override
        public void onNeedUpgrade(int type) {

        }

    };

    /**
     * If the red dot is showing, the current target version is saved, so later visible hints hide
     * the dot until the server reports a different target.
     */
    private void openSettings() {
        if (upgradeItem != null && upgradeItem.showRedDot) {
            App_upgradeResult upgradeData = UVoiceApplication.getInstance().getGlobalData().upgradeResult;
            if (upgradeData != null && upgradeData.target_version_no != null) {
                PrefsUtil.getPrefs(hostActivity, "upgrade_sp").edit().putString("key_upgrade_target_no", upgradeData.target_version_no).apply();
            }
            upgradeItem.showRedDot = false;
            adapter.notifyDataSetChanged();
        }
        startActivityWithAnim(new Intent(hostActivity, SettingsActivity.class));
        SunflowerHelper.logEvent(getContext(), "0800007_01");
    }

    /**
     * The preference flag and the dot are cleared before the login check, so they clear even when
     * the tap leads to the login screen. Request code 2 makes a RESULT_OK refresh the extra user
     * info.
     */
    private void openRecommendFds() {
        PrefsUtil.getPrefs(hostActivity, "recommend_make_coin").edit().putBoolean("key_make_coin", false).apply();
        if (recommendItem != null && adapter != null) {
            recommendItem.showRedDot = false;
            adapter.notifyDataSetChanged();
        }
        if (UserManager.getInstance().isLoggedIn()) {
            startActivityForResultWithAnim(new Intent(hostActivity, RecommendFdsActivity.class), 2, R.anim.push_left_in, R.anim.push_right_out);
        } else {
            openLogin(5);
        }
        SunflowerHelper.logEvent(getContext(), "0800004_01");
    }

    /**
     * Request code 3 is handled like 2 in onActivityResult.
     */
    private void openRecommendCode() {
        if (UserManager.getInstance().isLoggedIn()) {
            startActivityForResultWithAnim(new Intent(hostActivity, RecommendCodeActivity.class), 3, R.anim.push_left_in, R.anim.push_right_out);
        } else {
            openLogin(6);
        }
        SunflowerHelper.logEvent(getContext(), "0800005_01");
    }

    /**
     * Clears its preference flag and dot before checking login, like openRecommendFds, and logs
     * the same event id that openRecommendFds logs.
     */
    private void openAnchorRecruit() {
        PrefsUtil.getPrefs(hostActivity, "anchor_recruit").edit().putBoolean("key_anchor_recruit", false).apply();
        if (anchorItem != null && adapter != null) {
            anchorItem.showRedDot = false;
            adapter.notifyDataSetChanged();
        }
        if (UserManager.getInstance().isLoggedIn()) {
            Intent intent = new Intent(hostActivity, CommonH5Activity.class);
            intent.putExtra("link_url", H5UrlHelper.buildUrl(getString(R.string.to_be_anchor), hostActivity));
            intent.putExtra("title", "真人主播招募");
            startActivityWithAnim(intent);
        } else {
            openLogin(8);
        }
        SunflowerHelper.logEvent(getContext(), "0800004_01");
    }

    /**
     * The header view is also registered with this listener but matches no branch, so taps on
     * empty header space do nothing.
     */
    @Override
    public void onClick(View v) {
        if (v == headerImage
                || v == arrowView
                || v == loginButton) {
            openLoginIfNeeded();
        } else if (v == myWorksView) {
            openMyWorks();
        } else if (v == myStoreView) {
            openMyStore();
        } else if (v == myDraftView) {
            openDraftBox();
        }
    }

    /**
     * Does nothing when already logged in.
     */
    private void openLoginIfNeeded() {
        if (!UserManager.getInstance().isLoggedIn()) {
            openLogin(1);
            SunflowerHelper.logEvent(getContext(), "0800001_01");
        }
    }

    /**
     * Holds the last login type passed to openLogin.
     */
    private int pendingLoginType;

    /**
     * Request code 1 is what onActivityResult uses to recognise a return from the login screen.
     */
    private void openLogin(int loginType) {
        pendingLoginType = loginType;
        Intent intent = new Intent(hostActivity, MatrixLoginActivity.class);
        intent.putExtra("fromtype", mapLoginType(pendingLoginType));
        startActivityForResultWithAnim(intent, 1, R.anim.push_left_in, R.anim.push_right_out);
    }

    /**
     * 映射登录类型
     */
    private int mapLoginType(int loginType) {
        // Types with no case, such as 1 from the header, 7 from favorites and drafts, and 8 from
        // anchor recruitment, keep the default 0.
        int mapType = 0;
        switch (loginType) {
            case 2:        // 从我的-my works入口登录
                mapType = 3;
                break;
            case 3:        // 从我的-钱包入口登录
                mapType = 2;
                break;
            case 4:     // 从我的-消费记录入口登录
                mapType = 7;
                break;
            case 5:   // 从我的-好友推荐入口登录
                mapType = 4;
                break;
            case 6:  // 从我的-推荐码入口登录
                mapType = 5;
                break;
            case 0:             // 从我的-VIP入口登录
                mapType = 10;
                break;
        }
        return mapType;
    }

    /**
     * Message 100010 is posted by onActivityResult 200 ms after feedback returns with RESULT_OK.
     */
    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);
        switch (msg.what) {
            case 100010:
                showToast("反馈成功");
                break;
            default:
                break;
        }
    }

    /**
     * Only RESULT_OK is handled. The header itself is redrawn by onResume when the fragment comes
     * back, not here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                // 登录
                if (UserManager.getInstance().needsCompleteInfo()) {
                    // A new account that still needs its profile completed gets the first-login
                    // dialog.
                    MatrixLoginActivity.showFirstLoginDialog(getActivity());
                }
            } else if (requestCode == 2 || requestCode == 3) {
                // 推荐返回
                UVoiceService.startRequestUserExtInfo(hostActivity);
            } else if (requestCode == 4) {
                // 反馈
                handler.sendEmptyMessageDelayed(100010, 200L);
            }
        }
    }

    /**
     * Lives from onActivityCreated to onDestroy, so a balance update that arrives while the view
     * is gone writes to views kept from the last onViewCreated.
     */
    private class CoinsReceiver extends BroadcastReceiver {

        /**
         * Checks the action again besides the filter and ignores a null intent before updating the
         * coin text.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && "reqcoins_success".equals(intent.getAction())) {
                refreshCoins();
            }
        }
    }
}
