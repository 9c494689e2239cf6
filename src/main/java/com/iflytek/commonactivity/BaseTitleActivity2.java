/*
 * Builds a page with a title bar around an ActivityDelegate. setContentView inflates the layout
 * and looks up the title bar views. setDelegate then takes the delegate's content view and places
 * it under the title divider, or finishes the page if there is nothing to show. After that, pause,
 * resume, stop, destroy, activity results and key presses are forwarded to the delegate, and on
 * the back key the delegate's result intent becomes the activity result. setContentView has to run
 * with a layout containing these ids before setDelegate, because addDelegateView adds to
 * rootLayout.
 */
package com.iflytek.commonactivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 子类继承此类，可快速构建一个带Title栏的页面
 */
public class BaseTitleActivity2 extends AnimationActivity {

    protected RelativeLayout rootLayout;
    protected RelativeLayout mpTitleLayout;
    protected View backToApp;
    protected TextView backToAppText;

    protected View titleContent;
    /** 导航栏左侧容器 */
    protected View leftNav;
    /** 导航栏左侧文字 */
    protected TextView leftNavLabel;
    protected ImageView leftNavIcon;
    /** 页面标题 */
    protected TextView titleText;
    /** 页面副标题 */
    protected TextView subTitle;
    /** 导航栏右侧按钮 */
    protected ImageView rightNavIcon;
    protected TextView rightNavLabel;

    /** 标题下边的分割线 */
    protected View titleLine;

    /** 页面内容View */
    protected View contentView;

    protected ActivityDelegate delegate;

    private View.OnClickListener noOpClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        backToApp = findViewById(R.id.back_to_app);
        backToAppText = (TextView) findViewById(R.id.back_to_app_tv);
        backToApp.setOnClickListener(noOpClickListener); // 防止穿透
        rootLayout = (RelativeLayout) findViewById(R.id.root_layout);
        mpTitleLayout = (RelativeLayout) findViewById(R.id.mp_title_layout);
        titleContent= findViewById(R.id.title_content);
        leftNav = findViewById(R.id.left_nav);

        leftNavLabel = (TextView) findViewById(R.id.left_nav_label);
        leftNavIcon = (ImageView) findViewById(R.id.left_nav_iv);
        titleText = (TextView)findViewById(R.id.title_tv);
        subTitle = (TextView)findViewById(R.id.sub_title);
        // The subtitle and the right icon start hidden, and subclasses must show them explicitly.
        subTitle.setVisibility(View.GONE);

        rightNavIcon =(ImageView)findViewById(R.id.right_nav_icon);
        rightNavIcon.setVisibility(View.GONE);
        rightNavLabel =(TextView) findViewById(R.id.right_nav_label);

        titleLine = findViewById(R.id.line);
    }

    /**
     * 设置Delegate，把控制权交给Delegate
     *
     * @param delegate
     */
    public void setDelegate(ActivityDelegate delegate) {
        this.delegate = delegate;
        // The view is attached at once, so the delegate's createView and onViewAttached run inside
        // this call.
        addDelegateView();
    }

    /**
     * 将Delegate的ContentView添加到页面布局中，没有Delegate或ContentView时关闭页面
     */
    public void addDelegateView() {
        // A null delegate or a null content view both finish the activity instead of leaving an
        // empty page.
        if (delegate == null) {
            finish();
        } else {
            contentView = delegate.getContentView();
            if (contentView == null) {
                finish();
            } else {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // Placing the content BELOW the divider with id line keeps it under the title bar,
                // while MATCH_PARENT fills the rest of rootLayout.
                params.addRule(RelativeLayout.BELOW, R.id.line);
                rootLayout.addView(contentView, params);
            }
        }
    }

    public void setTitleText(String text) {
        if (null != titleText) {
            titleText.setText(text);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        onStatsPause();
        if (delegate != null) {
            delegate.onPaused();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        onStatsResume();
        if (delegate != null) {
            delegate.onResumed();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (delegate != null) {
            delegate.onStopped();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (delegate != null) {
            delegate.onDestroyed();
        }
        // With the field cleared, any later callback such as onKeyDown or getResultIntent sees no
        // delegate and takes the default path.
        delegate = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (delegate != null) {
            delegate.onHostActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Returns null when there is no delegate, so no result is set.
     */
    protected Intent getResultIntent() {
        if (delegate != null) {
            return delegate.getResultIntent();
        }
        return null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The result is set before the delegate sees the key, so it is in place even if the
        // delegate consumes the key. An IllegalStateException while building it is printed and
        // ignored, so the key still reaches the delegate.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 点击返回键设置返回结果
            try {
                Intent resultIntent = getResultIntent();
                if (resultIntent != null) {
                    setResult(RESULT_OK, resultIntent);
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }

        // The delegate gets the first chance at the key. If it returns true the key is consumed;
        // otherwise super handles it, which for back normally finishes the activity.
        if (delegate != null && delegate.handleKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
