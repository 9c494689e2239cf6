/*
 * Shows two login pages, password and SMS, in a ViewPager under a row of radio-button tabs that
 * are kept in step with it. onCreate inflates the layout, and initViews wires the listeners, then
 * builds the tabs and the pager in that order. Checking a tab moves the pager to the page whose
 * index equals the button id. Selecting a page stores it in currentPage and then checks and
 * centres the matching tab. Both fragments get the intent's fromtype extra, which is 0 when
 * absent.
 */
package com.iflytek.uvoice.user;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.iflytek.addubbing.R;
import com.iflytek.commonactivity.AnimationActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录界面
 */
public class LoginActivity extends AnimationActivity
{
    // 选项卡标题
    private String[] tabTitles = { "密码登录", "免密码登录" };
    // 选项卡滚动容器
    private HorizontalScrollView tabScroll;
    // 选项卡容器
    private RadioGroup tabGroup;
    // 内容Pager
    private ViewPager pager;
    // 当前子页序号
    private int currentPage;
    // tab被点击触发页滚动
    private boolean pageSelectedByUser;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_layout);
        initViews();
    }

    /**
     * 初始化控件
     */
    private void initViews()
    {
        // 标题
        TextView title = (TextView)findViewById(R.id.title_tv);
        title.setText("登录");
        // 返回
        findViewById(R.id.left_nav).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        // 选项卡滚动容器
        tabScroll = (HorizontalScrollView)findViewById(R.id.tab_scroll);
        tabScroll.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Consuming every touch stops the user from dragging the tab strip by hand, so it
                // moves only through smoothScrollTo in scrollTabIntoView.
                return true;
            }
        });
        // 选项卡容器
        tabGroup = (RadioGroup)findViewById(R.id.tab_group);
        tabGroup.setOnCheckedChangeListener(tabCheckedListener);
        // 内容Pager
        pager = (ViewPager)findViewById(R.id.pager);
        pager.addOnPageChangeListener(pageChangeListener);
        // 初始化页面
        createTabButtons();
        setupPager(0);

    }

    /**
     * 创建选项卡按钮
     */
    private void createTabButtons()
    {
        // Clearing first keeps a repeated call from stacking duplicate tabs in the group.
        tabGroup.removeAllViews();

        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        // Each tab is half the screen wide, so the two tabs fill the strip exactly; on a 1080 px
        // screen each tab gets 540 px.
        int screenWidth = metric.widthPixels;
        int len = tabTitles.length;
        for (int i = 0; i < len; i++)
        {
            RadioButton radioButton = (RadioButton)LayoutInflater.from(this)
                    .inflate(R.layout.recommend_tab_rb, tabGroup, false);
            // The id equals the tab index, and the checked-change listener passes it straight to
            // pager.setCurrentItem, so ids and page order must match.
            radioButton.setId(i);
            // 标题
            if (tabTitles[i] != null)
            {
                radioButton.setText(tabTitles[i]);
            }
            // 布局参数
            RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams((int)(0.5 * screenWidth),
                    RadioGroup.LayoutParams.FILL_PARENT);
            // 设置当前序号
            if (i == 0)
            {
                radioButton.setChecked(true);
            }
            tabGroup.addView(radioButton, lp);
        }
    }

    private List<Fragment> fragments = new ArrayList<Fragment>();

    /**
     * 设置ViewPager
     */
    private void setupPager(int pagerIndex)
    {
        // The guard only rejects an index outside the title range; pagerIndex is not used to pick
        // a page. Fragments are appended in tab order, so position 0 is password login and 1 is
        // SMS login, matching the tab ids.
        if (tabTitles == null || tabTitles.length <= 0 || pagerIndex < 0 || pagerIndex >= tabTitles.length)
        {
            return;
        }
        fragments.add(new PasswordLoginFragment(this, getIntent().getIntExtra("fromtype", 0)));
        fragments.add(new SmsLoginFragment(this, getIntent().getIntExtra("fromtype", 0)));
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager())
        {
            @Override
            public Fragment getItem(int pos)
            {
                // Returns the prebuilt instance at that position, so the adapter never creates
                // fragments itself.
                return fragments.get(pos);
            }

            @Override
            public int getCount()
            {
                return fragments.size();
            }
        };

        pager.setAdapter(adapter);

    }

    /**
     * 滚动选项卡到中心位置
     * 
     * @param index
     */
    private void scrollTabIntoView(int index)
    {
        if (tabGroup == null || index < 0 || index >= tabGroup.getChildCount())
        {
            return;
        }
        // 设置选中
        RadioButton tabItem = (RadioButton)tabGroup.getChildAt(index);
        // Checking the button also runs tabCheckedListener, which points the pager at the same
        // index, so tab and page agree whichever side started the change.
        tabItem.setChecked(true);
        // 目标偏移值
        int offset = tabItem.getLeft() + tabItem.getMeasuredWidth() / 2;
        // 居中偏移
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        int screenWidth = metric.widthPixels;
        // Subtracting half the screen centres the tab: 810 - 540 = 270 on a 1080 px screen. A
        // negative value, as for the first tab, leaves the strip at its start because
        // HorizontalScrollView clamps the scroll position.
        offset = offset - screenWidth / 2;
        // 滚动
        tabScroll.smoothScrollTo(offset, 0);
    }

    /**
     * Pager切换监听
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener()
    {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
        {
        }

        @Override
        public void onPageSelected(int position)
        {
            // 页号
            currentPage = position;
            pageSelectedByUser = true;
            // 滚动
            scrollTabIntoView(currentPage);
        }

        @Override
        public void onPageScrollStateChanged(int state)
        {
        }
    };

    /**
     * 选项卡选中监听
     */
    private RadioGroup.OnCheckedChangeListener tabCheckedListener = new RadioGroup.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId)
        {
            // checkedId is the tab index assigned in createTabButtons, so it maps directly to a
            // pager position.
            pager.setCurrentItem(checkedId);
            if (!pageSelectedByUser)
            {
                pageSelectedByUser = false;
            }
        }
    };
}
