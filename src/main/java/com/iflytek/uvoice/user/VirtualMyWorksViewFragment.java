/*
 * Hosts the user's works in two tabs, audio at index 0 and video at index 1, inside a pager whose
 * swiping can be locked. Arguments supply the scene, a source type and an optional forced tab.
 * onViewCreated builds both child fragments, wires the pager and picks a starting tab from
 * UpgradeState's update flags. onPrepared then applies any forced tab and, unless the source type
 * is 10, re-uploads cached offline works. selectTab is the one path for switching tabs: taps,
 * swipes and forced entry all go through it. Entering a child's edit mode hides the tab bar and
 * locks swiping; isCurrentTabEditing shows the bar again and lets the child handle back.
 */
package com.iflytek.uvoice.user;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iflytek.addubbing.R;
import com.iflytek.commonactivity.BaseFragment;
import com.iflytek.commonactivity.MyFragmentPagerAdapter;
import com.iflytek.controlview.NoScrollViewPager;
import com.iflytek.controlview.dialog.LoadingDialog;
import com.iflytek.domain.bean.OfflineQryParm;
import com.iflytek.domain.network.BaseResponse;
import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.iflytek.domain.bean.Scene;
import com.iflytek.uvoice.create.OfflineWorkRequest;
import com.iflytek.uvoice.helper.CacheManager;
import com.iflytek.uvoice.helper.SunflowerHelper;
import com.iflytek.uvoice.helper.UpgradeState;
import com.iflytek.uvoice.http.request.OfflineWorkUploadRequest;

import java.util.ArrayList;

/**
 * 我的作品viewpager页面
 */
public class VirtualMyWorksViewFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Index 0 always holds an AudioWorksFragment and index 1 a VideoWorksFragment; the casts
     * throughout this class rely on that order.
     */
    private ArrayList<BaseFragment> fragments = new ArrayList<BaseFragment>();
    private NoScrollViewPager worksViewPager;
    private View tabBar;
    /**
     * Indexed the same way as fragments: 0 is audio, 1 is video.
     */
    private TextView[] tabTitles = new TextView[2];
    private View[] tabIndicators = new View[2];
    private View videoRedPoint;
    private View audioRedPoint;
    private int currentTab = 0;//配音0,视频1
    private Scene scene;
    /**
     * -1 lets the update flags choose the tab; 0 or 1 forces that tab in onPrepared.
     */
    private int locVideoType = -1;//0 音频-- 1视频
    /**
     * A value of 10 skips the offline upload in onPrepared.
     */
    private int fromType = -1;
    protected final Handler handler = new Handler();

    @Override
    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        // Without arguments the -1 defaults stay. A bundle that lacks "loc_video" yields 0 from
        // getInt, which forces the audio tab.
        Bundle b = getArguments();
        if (b != null) {
            scene = (Scene) b.getSerializable(Scene.KEY);
            fromType = b.getInt("from_type");
            locVideoType = b.getInt("loc_video");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        SunflowerHelper.logEvent(hostActivity, "0801000_06");
        View contentView = inflater.inflate(R.layout.activity_myworks_virtual, parent, false);

        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        tabBar = view.findViewById(R.id.ll_tab);
        worksViewPager = (NoScrollViewPager) view.findViewById(R.id.viewpager_works);
        videoRedPoint = view.findViewById(R.id.iv_video_redpoint);
        audioRedPoint = view.findViewById(R.id.iv_audio_redpoint);
        tabTitles[0] = (TextView) view.findViewById(R.id.tv_audio);
        tabTitles[1] = (TextView) view.findViewById(R.id.tv_video);
        tabIndicators[0] = view.findViewById(R.id.audio_indicator);
        tabIndicators[1] = view.findViewById(R.id.video_indicator);
        initFragments();
        worksViewPager.addOnPageChangeListener(pageChangeListener);
        // The adapter shares the fragments list that initFragments just filled.
        worksViewPager.setAdapter(new MyFragmentPagerAdapter(((FragmentActivity) hostActivity).getSupportFragmentManager(), fragments, "myworks"));

        // With no forced tab, a pending audio update wins and a pending video update only shows
        // the video red dot. With neither, no tab is selected here and the layout's own styling
        // stays.
        if (locVideoType == -1)//正常
        {
            if (UpgradeState.getInstance().hasAudioUpdate())//默认选中音频
            {
                selectTab(0);
                if (UpgradeState.getInstance().hasVideoUpdate()) {
                    videoRedPoint.setVisibility(View.VISIBLE);
                }
            } else if (UpgradeState.getInstance().hasVideoUpdate())//音频没更新，视频更新，选中视频
            {
                selectTab(1);
            }
        }
        // Tab taps are wired only after the initial selection.
        for (int i = 0; i < 2; ++i) {
            tabTitles[i].setOnClickListener(this);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // onPrepared runs after the activity is created, so a forced tab overrides the choice made
        // from the update flags.
        onPrepared();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    public int tryLazyLoad() {
        return currentTab;
    }


    private void initFragments() {
        BaseFragment audioFm = new AudioWorksFragment();
        BaseFragment videoFm = new VideoWorksFragment();
        // Only the audio fragment gets arguments, and only when a scene is present; the work id
        // and order-query flag come from the host activity's intent, and qry_type is fixed at 1.
        if (scene != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable(Scene.KEY, scene);
            bundle.putSerializable("work_id", hostActivity.getIntent().getStringExtra("work_id"));
            bundle.putBoolean("qry_order_state", hostActivity.getIntent().getBooleanExtra("qry_order_state", false));
            bundle.putInt("qry_type", 1);
            bundle.putInt("from_type", fromType);
            audioFm.setArguments(bundle);
        }
        // Clearing first keeps a repeated onViewCreated from stacking extra pages.
        fragments.clear();
        fragments.add(0, audioFm);
        fragments.add(1, videoFm);
    }

    private void selectTab(int nTab) {
        if (nTab == 1)//选中视频，隐藏红点
        {
            videoRedPoint.setVisibility(View.GONE);
            UpgradeState.getInstance().videoSynthSuccess = false;
        } else if (nTab == 0)
        {
            audioRedPoint.setVisibility(View.GONE);
            UpgradeState.getInstance().audioSynthSuccess = false;
        }
        // The red dot and its flag are cleared even when the tab does not change. The child
        // notifications, pager move and styling run only on a real change, and both children are
        // notified whichever way the switch goes.
        if (currentTab != nTab) {
            ((AudioWorksFragment) fragments.get(0)).pauseExport();
            ((VideoWorksFragment) fragments.get(1)).onTabChanged();

            showTabBar();
            worksViewPager.setCurrentItem(nTab);
            currentTab = nTab;
            for (int i = 0; i < 2; i++) {
                if (i == nTab) {
                    tabIndicators[i].setVisibility(View.VISIBLE);
                    tabTitles[i].setTextColor(hostActivity.getResources().getColor(R.color.client_color));
                } else {
                    tabIndicators[i].setVisibility(View.INVISIBLE);
                    tabTitles[i].setTextColor(hostActivity.getResources().getColor(R.color.gray));
                }
            }
        }
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int position,
                                   float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Swipes go through the same selectTab as taps, so red dots and styling follow the
            // pager.
            selectTab(position);
        }
    };

    @Override
    protected void onPrepared() {
        if (locVideoType == 0)//进入音频
        {
            selectTab(0);
        } else if (locVideoType == 1)//进入视频
        {
            selectTab(1);
        }
        // Any source type other than 10 resubmits the cached offline works on every preparation.
        if (fromType != 10)
            submitOfflineWorks();
    }

    /**
     * Starts one upload per cached entry, skipping null entries. Each entry leaves the cache only
     * when its upload succeeds.
     */
    private void submitOfflineWorks() {
        OfflineWorkRequest offlineRequest = CacheManager.getOfflineWorkRequest();
        if (offlineRequest != null && !offlineRequest.requests.isEmpty()) {
            // All uploads start at once, and their responses may arrive in any order.
            int count = offlineRequest.requests.size();
            for (int i = 0; i < count; i++) {
                final OfflineQryParm parm = offlineRequest.requests.get(i);
                if (parm == null) continue;
                new OfflineWorkUploadRequest(new RequestListener() {
                    @Override
                    public void onResponse(Response response, int code) {
                        // An uploaded work leaves the queue; a failed one stays for the next visit.
                        if (code == 0 && ((BaseResponse) response).requestSuccess()) {
                            CacheManager.removeOfflineWork(parm);
                        }
                    }
                }, parm.works_id, parm.audio_url, parm.audio_duration, parm.bgmusic_url).start(hostActivity);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 with RESULT_OK: the audio fragment is told first. The toast is posted 200
        // ms later, so it always appears after pauseExport has run.
        if (1 == requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showToastResId(R.string.qroutput_scan_success);
                    }
                }, 200);
                ((AudioWorksFragment) fragments.get(0)).pauseExport();
            }
        }
    }

    @Override
    public void onCancel(DialogInterface paramDialogInterface) {

    }

    @Override
    public void onDialogAction(LoadingDialog paramLoadingDialog, int paramInt) {

    }

    /**
     * With works present, the audio tab toggles its edit mode and the video tab enters it, and the
     * tab bar is hidden. Without works, the child's edit mode is switched off and the bar is left
     * as it is.
     */
    public void exitEditMode() {
        if (currentTab == 0) {
            if (((AudioWorksFragment) fragments.get(0)).hasWorks()) {
                ((AudioWorksFragment) fragments.get(0)).toggleEditMode();
                hideTabBar();
            } else
                ((AudioWorksFragment) fragments.get(0)).exitEditMode();
        } else if (1 == currentTab) {
            if (((VideoWorksFragment) fragments.get(1)).canEnterEditMode()) {
                ((VideoWorksFragment) fragments.get(1)).enterEditMode();
                hideTabBar();
            } else
                ((VideoWorksFragment) fragments.get(1)).setEditMode(false);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == tabTitles[1]) {
            selectTab(1);
        } else if (v == tabTitles[0]) {
            selectTab(0);
        }
    }

    /**
     * The tab bar is shown before the child is asked, whatever it answers; a tab value other than
     * 0 or 1 returns false.
     */
    public Boolean isCurrentTabEditing() {
        showTabBar();
        if (currentTab == 0) {
            return ((AudioWorksFragment) fragments.get(0)).exitEditModeIfActive();
        } else if (1 == currentTab) {
            return ((VideoWorksFragment) fragments.get(1)).handleBack();
        }
        return false;
    }

    /**
     * Hiding the bar also locks swiping, so the tab cannot change while a child is in edit mode.
     */
    public void hideTabBar() {
        tabBar.setVisibility(View.GONE);
        worksViewPager.setNoScroll(true);
    }

    private void showTabBar() {
        tabBar.setVisibility(View.VISIBLE);
        worksViewPager.setNoScroll(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the page analytics for the event logged in onCreateView.
        SunflowerHelper.onPageEnd(hostActivity, "0801000_07", "0801000_06");
    }
}
