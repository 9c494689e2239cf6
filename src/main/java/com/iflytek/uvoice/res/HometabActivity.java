/*
 * Hosts the main screen: a five-tab bottom bar over a ViewPager that cannot be swiped, whose pages
 * are built from a list of fragment classes, plus a launch splash, two one-time tip overlays and a
 * badge dot on the last tab. onCreate requests missing permissions, builds the views and then the
 * pager, and starts background work: favorites and synth queries when logged in, an upgrade check,
 * push registration, a channel upload and a synth broadcast receiver. Tab changes go through
 * selectTab (from clicks or a new intent) or onPageSelected, and both keep currentTab and the tab
 * icons and colors in step through updateTabs. The badge follows shared UpgradeState flags, which
 * are set here by local synth-success broadcasts and read on resume and on tab change; opening tab
 * 4 hides it. Back first dismisses a visible tip, and otherwise needs two presses within three
 * seconds to stop the service and finish.
 */
package com.iflytek.uvoice.res;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.common.handler.CheckUpdateHandler;
import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.iflytek.addubbing.R;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.commonactivity.BaseFragment;
import com.iflytek.commonbizhelper.upgrade.UpgradeHelper.UpgradeCallback;
import com.iflytek.common.event.ChannelEvent;
import com.iflytek.common.event.EventDispatcher;
import com.iflytek.controlview.DensityUtils;
import com.iflytek.common.util.PrefsUtil;
import com.iflytek.controlview.NoScrollViewPager;
import com.iflytek.domain.user.UserManager;
import com.iflytek.sunflower.FlowerCollector;
import com.iflytek.uvoice.UVoiceApplication;
import com.iflytek.uvoice.biz.home.ui.fragment.NewHomeFragment;
import com.iflytek.uvoice.helper.CacheManager;
import com.iflytek.uvoice.helper.SunflowerHelper;
import com.iflytek.uvoice.helper.UpgradeState;
import com.iflytek.uvoice.http.result.config.AppBaseConfigResult;
import com.iflytek.uvoice.res.adapter.ClazzFragmentStatePagerAdapter;
import com.iflytek.uvoice.service.UVoiceService;
import com.iflytek.uvoice.upgrade.UpgradeChecker;
import com.iflytek.uvoice.user.MineTabFragment;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

import java.util.ArrayList;
import java.util.List;

public class HometabActivity extends AnimationActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, BaseFragment.AnimationStateListener {
    /**
     * 各个子页面所对应的类
     */
    private List<Class<? extends Fragment>> fragmentClasses = new ArrayList<Class<? extends Fragment>>();
    /**
     * Starts at -1 and is set to 0 by initViewPager; selectTab compares against it so that
     * reselecting the shown tab does not switch pages again.
     */
    private int currentTab = -1; //当前Tab标号

    /**
     * Five bottom-bar labels, with index i matching pager page i; each one also carries its tab
     * icon as its top compound drawable.
     */
    private TextView[] tabTexts = new TextView[5];
    private View newMsgDot;
    private NoScrollViewPager viewPager;
    private View bottomLine;
    private View bgView;//显示消息底纹
    SimpleDraweeView splashView;
    /**
     * Set only on a cold launch by showLaunchSplash, and cleared by the first hideSplash, which
     * then hides the splash after a delay.
     */
    private boolean splashShowing;//启动时，显示大图

    private EventDispatcher eventBus;
    private FragmentManager fragmentManager;
    private View audioTipView;
    private View serviceTipView;


    /**
     * A value of 0 means not yet loaded; updateTabs fills it from the client color on first use.
     */
    private int tabColor;  //tab着色
    /**
     * Collects the permissions that requestPermissions finds not yet granted.
     */
    private List<String> pendingPermissions = new ArrayList<String>();
    /**
     * Checked in this order by requestPermissions; only the ones not already granted are
     * requested.
     */
    private String[] permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.MODIFY_AUDIO_SETTINGS
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The request is asynchronous, so the system dialog can appear while the rest of onCreate
        // continues; nothing here waits for the result.
        requestPermissions();

        setContentView(R.layout.home_tab_activity_layout);
        splashView = (SimpleDraweeView) findViewById(R.id.weicome_imageview);

        // The splash shows only on a fresh start; after recreation savedInstanceState is non-null
        // and it is skipped.
        if (savedInstanceState == null) {
            showLaunchSplash();
        }
        // Must be set before initViews and initViewPager, because both size tab drawables with it;
        // 26 dp at density 3 gives 78 px.
        tabIconSize = DensityUtils.dpToPx(26, this);
        initViews();
        initViewPager();
        if (UserManager.getInstance().isLoggedIn()) {
            UVoiceService.queryFavorites(this);
            UVoiceService.querySynthInfo(this);
        }
        // exitCallback lets a forced upgrade close the app through exitApp.
        UpgradeChecker.getInstance().check(this, exitCallback);
        registerPush();
        UVoiceService.init(this);
        UVoiceService.uploadChannelInfo(this, null);
        registerSynthReceiver();

        // Initializes the speech SDK with the app id string taken from resources.
        SpeechUtility.createUtility(getApplicationContext(), "appid=" + getString(R.string.msc_appid));
        FlowerCollector.setCollectWfEnable(true);

        if ("10010036".equals("10360004")) {
            HMSAgent.connect(this, new ConnectHandler() {
                @Override
                public void onConnect(int rst) {
                    Log.d(HometabActivity.class.getSimpleName(), "HMSAgent.connect rst: " + rst);
                    HMSAgent.checkUpdate(HometabActivity.this, new CheckUpdateHandler() {
                        @Override
                        public void onResult(int rst) {
                            Log.d(HometabActivity.class.getSimpleName(), "check app update rst: " + rst);
                        }
                    });
                }
            });
        }

    }

    /**
     * Adds each ungranted entry of permissions to pendingPermissions and asks for all of them in
     * one system request with request code 2; if all are granted, no request is made. The local
     * array only gives toArray its element type and size. Any exception is printed and swallowed,
     * so onCreate carries on.
     */
    public void requestPermissions() {
        try {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(this,
                        permission) != PackageManager.PERMISSION_GRANTED) {
                    pendingPermissions.add(permission);
                }
            }
            if (!pendingPermissions.isEmpty()) {
                String[] permissions = new String[pendingPermissions.size()];
                ActivityCompat.requestPermissions(this, pendingPermissions.toArray(permissions), 2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showLaunchSplash() {
        // A cold launch is signalled by a boolean extra on the launching intent; without it,
        // nothing here changes the splash.
        boolean coldLaunch = getIntent().getBooleanExtra("INTENT_KEY_LANUCHINFO", false);
        if (coldLaunch) {
            splashView.setVisibility(View.VISIBLE);
            // Being clickable, the splash takes touches, so they do not reach the views beneath it
            // while it is shown.
            splashView.setClickable(true);
            AppBaseConfigResult result = CacheManager.getAppBaseConfig();
            // Only the first configured splash picture is used; with no cached config or an empty
            // list, the view keeps whatever image it already has.
            if (result != null && result.splash_pics != null && result.splash_pics.length > 0) {
                splashView.setImageURI(Uri.parse(result.splash_pics[0]));
            }
            splashShowing = true;
        }
    }

    /**
     * Runs on every resume. The first call after a cold launch keeps the splash up for another
     * 3500 ms and then hides it through the activity handler; later calls hide a splash that is
     * still visible right away.
     */
    private void hideSplash() {
        if (splashShowing) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    splashView.setVisibility(View.GONE);
                }
            }, 3500);
            // The flag is cleared at once, so a resume before the delay ends takes the else
            // branch: the splash is still visible and gets hidden immediately.
            splashShowing = false;
        } else if (splashView.getVisibility() == View.VISIBLE) {
            splashView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideSplash();

        // Recomputed on each resume, so UpgradeState flags changed by other screens show up in the
        // badge.
        if (UpgradeState.getInstance().hasNewWorks() || UpgradeState.getInstance().audioSynthSuccess || UpgradeState.getInstance().hasNewVersion()) {
            newMsgDot.setVisibility(View.VISIBLE);
        } else {
            newMsgDot.setVisibility(View.GONE);
        }
    }

    private void initViews() {
        audioTipView = findViewById(R.id.rl_audio_tip);
        serviceTipView = findViewById(R.id.rl_service_tip);
        audioTipView.setOnClickListener(this);
        serviceTipView.setOnClickListener(this);
        // 提示未看过时显示，看过后hideAudioTip记为false
        if (PrefsUtil.getPrefs(this, "video_service_tip").getBoolean("key_service_tip", true)) {
            audioTipView.setVisibility(View.VISIBLE);
        }
        viewPager = (NoScrollViewPager) findViewById(R.id.home_tab_viewpager);
        // Keeps pages within three positions of the current one alive; from tab 0 that is pages 0
        // to 3, so only page 4 may be destroyed.
        viewPager.setOffscreenPageLimit(3);
        viewPager.addOnPageChangeListener(this);
        viewPager.setNoScroll(true);//禁止左右滑动切换

        tabTexts[0] = (TextView) findViewById(R.id.tab_0_tx);
        tabTexts[1] = (TextView) findViewById(R.id.tab_1_tx);
        tabTexts[2] = (TextView) findViewById(R.id.tab_2_tx);
        tabTexts[3] = (TextView) findViewById(R.id.tab_3_tx);
        tabTexts[4] = (TextView) findViewById(R.id.tab_4_tx);
        newMsgDot = findViewById(R.id.tab_4_newmsg);

        for (int i = 0; i < tabTexts.length; i++) {
            tabTexts[i].setOnClickListener(this);
        }

        bottomLine = findViewById(R.id.bottom_line);
        Drawable dd = getResources().getDrawable(R.drawable.tab_3);
        dd.setBounds(0, 0, tabIconSize, tabIconSize);
        bgView = findViewById(R.id.bgview);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bgView.getLayoutParams();
        lp.topMargin = getResources().getDimensionPixelSize(R.dimen.title_height) * 2 + DensityUtils.dpToPx(0.7f, this);//两个标题高度+0.7dp
    }

    /**
     * Loaded lazily by updateTabs and reused for every unselected tab.
     */
    private ColorStateList tabTextColors = null;
    /**
     * Filled in onCreate before any view uses it; each tab icon is drawn as a square of this size.
     */
    private int tabIconSize = 0;

    /**
     * Gives the selected tab its selected icon and the solid tabColor, and every other tab its
     * normal icon and the color state list; indexes outside 0 to 4 are ignored. Icons are reloaded
     * from resources on each call. Positions 0 and 1 share the same pair of tab_1 icons.
     */
    private void updateTabs(int index) {
        if (index < 0 || index > 4) return;
        if (tabColor == 0) {
            tabColor = getResources().getColor(R.color.client_color);
        }
        int[] tabIcons = {R.drawable.tab_1, R.drawable.tab_1, R.drawable.tab_2, R.drawable.tab_3, R.drawable.tab_4};
        int[] select_tabIcons = {R.drawable.tab_1_select, R.drawable.tab_1_select, R.drawable.tab_2_select, R.drawable.tab_3_select, R.drawable.tab_4_select};
        if (tabTextColors == null) {
            tabTextColors = getResources().getColorStateList(R.color.tab_text_color);
        }
        TextView[] tabs = tabTexts;
        // The loop is bounded by the icon array length (5), which must match the size of tabTexts.
        for (int i = 0; i < tabIcons.length; i++) {
            if (index == i) {
                Drawable d = getResources().getDrawable(select_tabIcons[i]);
                if (d != null) {
                    d.setBounds(0, 0, tabIconSize, tabIconSize);
                    tabs[i].setCompoundDrawables(null, d, null, null);
                }
                tabs[i].setTextColor(tabColor);
            } else {
                Drawable d = getResources().getDrawable(tabIcons[i]);
                if (d != null) {
                    d.setBounds(0, 0, tabIconSize, tabIconSize);
                    tabs[i].setCompoundDrawables(null, d, null, null);
                }
                tabs[i].setTextColor(tabTextColors);
            }
        }
    }

    private void initViewPager() {
        // Inserted at 0 first so that the home page is tab 0; the four added after it become tabs
        // 1 to 4 in the order listed.
        fragmentClasses.add(0, NewHomeFragment.class);
        // 页面位置即Tab标号：案例、主播、视频、我的
        fragmentClasses.add(AVSampleTabFragment.class);
        fragmentClasses.add(SpeakerTabFragment.class);
        fragmentClasses.add(VideoTabFragment.class);
        fragmentClasses.add(MineTabFragment.class);

        fragmentManager = getSupportFragmentManager();
        // The adapter is given the class list and the fragment manager rather than fragment
        // instances.
        ClazzFragmentStatePagerAdapter adapter = new ClazzFragmentStatePagerAdapter(fragmentManager, this, fragmentClasses);
        viewPager.setAdapter(adapter);
        // Set directly instead of through selectTab, so no badge logic runs at startup.
        currentTab = 0;
        updateTabs(currentTab);
        viewPager.setCurrentItem(currentTab);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // When the running activity receives an intent with this boolean extra set, it jumps to
        // tab 4.
        if (intent != null) {
            boolean gotLoginTab = intent.getBooleanExtra("key_switch_tab_mine", false);
            if (gotLoginTab) {
                selectTab(4);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterPush();
        unregisterSynthReceiver();
    }

    @Override
    public void onPageSelected(int position) {
        // Because swiping is off, this mostly follows setCurrentItem calls; after selectTab,
        // currentTab already holds the position and updateTabs runs a second time.
        currentTab = position;
        updateTabs(currentTab);
        onTabSelected();
    }

    /**
     * An empty hook, called after each page change.
     */
    public void onTabSelected() {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onClick(View v) {
        // A click on tab 0 logs no event; tabs 1 to 4 each log their own event id after switching.
        if (v == tabTexts[0]) {
            selectTab(0);
        } else if (v == tabTexts[1]) {
            selectTab(1);
            SunflowerHelper.logEvent(this, "0100002_01");
        } else if (v == tabTexts[2]) {
            selectTab(2);
            SunflowerHelper.logEvent(this, "0100003_01");
        } else if (v == tabTexts[3]) {
            selectTab(3);
            SunflowerHelper.logEvent(this, "0100004_01");
        } else if (v == tabTexts[4]) {
            selectTab(4);
            SunflowerHelper.logEvent(this, "0100005_01");
        } else if (v == audioTipView) {
            hideAudioTip();
        } else if (v == serviceTipView) {
            hideServiceTip();
        }
    }

    /**
     * 隐藏视频服务提示
     */
    private void hideServiceTip() {
        serviceTipView.setVisibility(View.GONE);
    }


    /**
     * 隐藏音频提示，显示服务提示
     */
    private void hideAudioTip() {
        // Storing false keeps the audio tip hidden on later launches; the service tip is then
        // shown, and nothing here stores whether it was seen.
        audioTipView.setVisibility(View.GONE);
        SharedPreferences prefs = PrefsUtil.getPrefs(this, "video_service_tip");
        prefs.edit().putBoolean("key_service_tip", false).apply();
        serviceTipView.setVisibility(View.VISIBLE);
    }

    /**
     * 选择对应编号的Tab
     */
    private boolean selectTab(final int tabIndex) {
        // Returns true only when the tab actually changed and the pager exists. Choosing tab 4
        // always hides the badge; switching to any other tab shows it again while the audio synth,
        // new works or new version flag is set. Reselecting the current tab only runs the tab 4
        // badge hide.
        boolean isChanged = false;
        if (tabIndex == 4) {
            newMsgDot.setVisibility(View.GONE);
        }
        if (currentTab != tabIndex) {
            if (UpgradeState.getInstance().audioSynthSuccess || UpgradeState.getInstance().hasNewWorks() || UpgradeState.getInstance().hasNewVersion()) {
                if (tabIndex != 4) {
                    newMsgDot.setVisibility(View.VISIBLE);
                }
            }
            currentTab = tabIndex;
            if (viewPager != null) {
                // false jumps without animation; onPageSelected then fires and repeats the tab
                // update.
                viewPager.setCurrentItem(currentTab, false);
                updateTabs(tabIndex);
                isChanged = true;
            }
        }
        return isChanged;
    }

    @Override
    public void onAnimationStart(BaseFragment fragment) {

    }

    @Override
    public void onAnimationEnd(BaseFragment fragment) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is always consumed (the method returns true): it closes the audio tip first, then
        // the service tip, and only after that counts toward exit. Other keys go to the
        // superclass.
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (audioTipView.getVisibility() == View.VISIBLE) {
                hideAudioTip();
            } else if (serviceTipView.getVisibility() == View.VISIBLE) {
                hideServiceTip();
            } else {
                handleBackPress();
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Starting at -1 makes the first press always take the toast branch.
     */
    private long lastBackPressTime = -1;//上次按下后退键的时间

    private void handleBackPress() {
        long curTime = System.currentTimeMillis();
        // Example: a press at 10000 ms shows the toast; another at 12500 ms, 2500 ms later, exits,
        // while one at 13500 ms, 3500 ms later, shows the toast again and restarts the window.
        if (curTime - lastBackPressTime > 3000) {
            lastBackPressTime = curTime;
            showToastText(String.format(getString(R.string.press_back_exit), getString(R.string.app_name)));
        } else {
            exitApp();
        }
    }

    /**
     * Given to the upgrade checker: a forced upgrade exits the app, and dismissing the dialog
     * clears the callback reference held by the application's upgrade helper.
     */
    UpgradeCallback exitCallback = new UpgradeCallback() {

        @Override
        public void onForceExit() {
            exitApp();
        }

        @Override
        public void onProgress(int status) {
        }

        @Override
        public void onDismiss() {
            UVoiceApplication.getInstance().getUpgradeHelper().callback = null;
        }
    };

    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);
        // Message 11 detaches from the event dispatcher and uploads channel info with no channel
        // data.
        switch (msg.what) {
            case 11:
                unregisterPush();
                UVoiceService.uploadChannelInfo(this, null);
                break;
        }
    }

    //注册推送
    private void registerPush() {
        // Debug mode is turned on every time; both callbacks only log the token or the error.
        XGPushConfig.enableDebug(this, true);
        XGPushManager.registerPush(this,
                new XGIOperateCallback() {
                    @Override
                    public void onSuccess(Object data, int flag) {
                        Log.d("TPush", "注册成功，设备token为：" + data);
                    }

                    @Override
                    public void onFail(Object data, int errCode, String msg) {
                        Log.d("TPush", "注册失败，错误码：" + errCode + ",错误信息：" + msg);
                    }
                });
    }

    private void unregisterPush() {
        // Does nothing when no dispatcher is set.
        if (eventBus != null) {
            eventBus.detach(this);
            eventBus.unregister(this);
        }
    }

    public void onEventMainThread(ChannelEvent event) {
        // Removes any pending message 11, so channel info is uploaded here with the event's data
        // and not also through onMessage.
        handler.removeMessages(11);
        eventBus.unregister(this);
        UVoiceService.uploadChannelInfo(this, event.getData());
    }

    /**
     * Non-null exactly while the receiver is registered, which lets register and unregister run
     * more than once without effect.
     */
    private SynthSuccessReceiver synthReceiver;

    private void registerSynthReceiver() {
        if (synthReceiver == null) {
            synthReceiver = new SynthSuccessReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("action_video_synth_success");
            filter.addAction("action_audio_synth_success");
            // A local broadcast registration, so only broadcasts sent inside this app process
            // reach the receiver.
            LocalBroadcastManager.getInstance(this).registerReceiver(synthReceiver, filter);
        }
    }

    private void unregisterSynthReceiver() {
        if (synthReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(synthReceiver);
            synthReceiver = null;
        }
    }

    /**
     * Sets the UpgradeState synth flag that matches the action and shows the badge unless tab 4 is
     * current; any other action does nothing.
     */
    private class SynthSuccessReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                //合成成功（音频或者视频）
                if (intent.getAction().equals("action_video_synth_success")) {
                    //视频合成成功
                    UpgradeState.getInstance().videoSynthSuccess = true;//更新状态
                    if (currentTab != 4) {//不在我的界面
                        newMsgDot.setVisibility(View.VISIBLE);
                    }
                } else if (intent.getAction().equals("action_audio_synth_success")) {
                    //音频合成成功
                    UpgradeState.getInstance().audioSynthSuccess = true;
                    if (currentTab != 4) {//不在我的界面
                        newMsgDot.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }


    /**
     * 显示消息底纹
     */
    public void setBgVisible(boolean isVisible) {
        // GONE rather than INVISIBLE, so the shaded layer under the two title bars takes no layout
        // space when hidden.
        if (isVisible) {
            bgView.setVisibility(View.VISIBLE);
        } else {
            bgView.setVisibility(View.GONE);
        }
    }


    public void exitApp() {
        // Stops the background service before finishing, so on this exit path the service does not
        // outlive the main screen.
        stopService(new Intent(HometabActivity.this, UVoiceService.class));
        finish();
    }
}
