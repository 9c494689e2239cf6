/*
 * Startup screen that shows either a four-page user guide on first launch or a splash image, then
 * opens the home tab. onCreate prepares config, the splash or guide, and analytics, then posts a
 * message so that app and service initialisation runs on the handler after onCreate returns.
 * startupHandler drives the timed transitions: message 1 opens home after the splash delay, and
 * message 2 opens a push target. A push message in the launch intent replaces whatever is queued.
 * The guide ends only through its start button, which records that it has been seen.
 */
package com.iflytek.uvoice.res;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.addubbing.R;
import com.iflytek.common.util.PrefsUtil;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.domain.config.AppConfig;
import com.iflytek.domain.config.AppConfigManager;
import com.iflytek.domain.user.UserManager;
import com.iflytek.sunflower.FlowerCollector;
import com.iflytek.uvoice.UVoiceApplication;
import com.iflytek.uvoice.helper.AppConfigInitializer;
import com.iflytek.uvoice.helper.AppInitHelper;
import com.iflytek.uvoice.helper.CacheManager;
import com.iflytek.uvoice.http.result.config.AppBaseConfigResult;
import com.iflytek.uvoice.push.PushMessage;
import com.iflytek.uvoice.service.UVoiceService;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends AnimationActivity implements View.OnClickListener {

    private ViewPager guidePager;

    /**
     * Guide pages built once up front; the adapter hands out these same instances.
     */
    private List<View> guideViews = new ArrayList<>();

    /**
     * Created during field initialisation on the main thread, so its messages are handled on the
     * main looper.
     */
    private Handler startupHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    initApp();
                    break;
                }
                case 1: {
                    gotoHometab();
                    break;
                }
                case 2: {
                    openPushTarget((PushMessage) msg.obj);
                    break;
                }
                default:
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_layout);
        AppConfigInitializer.init(this);
        setupSplashOrGuide();
        initStatistics();
        // Posting instead of calling directly defers initApp to a later pass of the main loop,
        // after the layout and splash or guide are set up.
        startupHandler.obtainMessage(0).sendToTarget();
    }

    private void initApp() {
        AppInitHelper.init(getApplication());
        UVoiceApplication.getInstance().initModules();
        UVoiceService.init(getApplicationContext());
        initUserManager();
        AppConfigManager.getInstance().load(getApplication(), true);
        UVoiceService.startRequestAtStart(this);
        UVoiceService.startSync(this);
        UVoiceService.startCheck(this);
        UVoiceService.startRequestResAtStart(this);

        // Must run last in initApp, because it can clear messages posted earlier on startupHandler.
        checkPushMessage();
    }

    private void checkPushMessage() {
        Intent intent = getIntent();
        PushMessage pushMessage = (PushMessage) intent.getSerializableExtra("from_msg_start_msg");
        if (pushMessage != null) {
            // Beyond the splash timer, this also applies on a first launch, where the push route
            // leaves the guide after one second.
            startupHandler.removeCallbacksAndMessages(null);
            startupHandler.sendMessageDelayed(startupHandler.obtainMessage(2, pushMessage), 1000);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        onStatsResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        onStatsPause();
    }

    private void setupSplashOrGuide() {
        // The guide shows until the start button stores false. A missing key counts as a first
        // launch.
        boolean firstLaunch = PrefsUtil.getPrefs(this, "splash_launch_version3").getBoolean("key_first_launch", true);

        SimpleDraweeView splashImageView = (SimpleDraweeView) findViewById(R.id.splash_imageview);
        if (firstLaunch) {
            splashImageView.setVisibility(View.GONE);
            guidePager = (ViewPager) findViewById(R.id.guide_viewpager);
            guidePager.setVisibility(View.VISIBLE);

            LinearLayout dotContainer = (LinearLayout) findViewById(R.id.dot_container);
            dotContainer.setVisibility(View.VISIBLE);
            // Three image pages plus the last page with the start button make four pages.
            int count = 3;

            for (int i = 0; i < count; i++) {
                View view = createGuidePage(i);
                guideViews.add(view);
            }
            guideViews.add(createLastGuidePage());

            guidePager.setAdapter(new GuidePagerAdapter());
        } else {
            AppBaseConfigResult appBaseConfigResult = CacheManager.getAppBaseConfig();
            // Only the first configured splash picture is shown; a missing config or an empty
            // picture list falls back to the bundled image.
            if (appBaseConfigResult != null && appBaseConfigResult.splash_pics != null && appBaseConfigResult.splash_pics.length > 0) {
                String uri = appBaseConfigResult.splash_pics[0];
                splashImageView.setImageURI(Uri.parse(uri));
            } else {
                splashImageView.setImageURI(Uri.parse("res:///2130838437"));
            }
            // The splash stays for 1500 ms before message 1 opens the home tab.
            startupHandler.sendEmptyMessageDelayed(1, 1500);
        }
    }

    private void initStatistics() { //统计
        FlowerCollector.setChannel(AppConfig.channel);
        FlowerCollector.setSessionContinueMillis(60 * 1000);
        FlowerCollector.setCaptureUncaughtException(true);
        FlowerCollector.openPageMode(true);
        FlowerCollector.updateOnlineConfig(getApplicationContext(), null);
        FlowerCollector.setAutoLocation(false);
    }

    private View createGuidePage(int position) {
        SimpleDraweeView view = new SimpleDraweeView(this);
        view.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        view.getHierarchy().setFadeDuration(0);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(layoutParams);
        // Positions 0 to 2 look up user_guide1 to user_guide3 by name; getIdentifier returns 0
        // when no such drawable exists, and the page is then left without an image.
        int resId = getResources().getIdentifier(String.format("user_guide%s", position + 1), "drawable", getPackageName());
        if (resId != 0) {
            String src = "res:///" + resId;
            view.setImageURI(Uri.parse(src));
        }
        return view;
    }

    private View createLastGuidePage() {
        View v = LayoutInflater.from(this).inflate(R.layout.user_guide_last_page, null);
        v.findViewById(R.id.guide_start_btn).setOnClickListener(this);
        SimpleDraweeView view = (SimpleDraweeView) v.findViewById(R.id.guide_last_page_iv);
        view.setImageResource(R.drawable.user_guide4);
        return v;
    }

    private class GuidePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return guideViews.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Each page is returned as its own key, so an identity check is enough.
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // An out-of-range position or missing container returns null without adding a view.
            if (container != null && guideViews != null && position < guideViews.size()) {
                container.addView(guideViews.get(position));
                return guideViews.get(position);
            }
            return null;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removing only detaches the view; it stays in guideViews and is added again when
            // paged back to.
            container.removeView((View) object);
        }
    }

    private void initUserManager() {
        UserManager.getInstance().init(this);
    }

    private void gotoHometab() {
        Intent intent = new Intent(this, HometabActivity.class);
        // finish removes the splash from the back stack, so Back from home does not return here.
        startActivityWithAnim(intent, R.anim.push_left_in, -1);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping queued messages keeps a delayed home or push jump from firing after the
        // activity is gone.
        startupHandler.removeCallbacksAndMessages(null);
        if (guidePager != null) {
            guidePager.removeAllViews();
            guidePager = null;
        }
        if (guideViews != null) {
            guideViews.clear();
            guideViews = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.guide_start_btn: {
                SharedPreferences.Editor editor = PrefsUtil.getPrefs(this, "splash_launch_version3").edit();
                // Storing false makes later launches take the splash branch; apply writes
                // asynchronously.
                editor.putBoolean("key_first_launch", false).apply();
                gotoHometab();
                break;
            }
        }
    }

    private void openPushTarget(PushMessage pm) {
        Intent homeIntent = new Intent(this, HometabActivity.class);
        Intent targetIntent = null;
        if (pm != null) {
            targetIntent = pm.createTargetIntent(this);
        }

        // Home starts first and the target second, so the target sits on top with home beneath it;
        // without a target only home opens.
        if (targetIntent != null) {
            startActivity(homeIntent);
            startActivity(targetIntent);
        } else {
            startActivity(homeIntent);
        }
        finish();
    }
}
