/*
 * Abstract activity that inflates title_layout, obtains an ActivityDelegate from
 * createPageDelegate and places its content view below the divider line. Subclasses supply the
 * delegate, the title mode through getLayoutId, and the action for the right navigation controls.
 * The delegate supplies the title and receives lifecycle, activity result and key events. It may
 * consume back navigation, and it provides the intent returned as RESULT_OK. replaceView and
 * updateTitleVisibility let callers swap the content and show or hide the right navigation
 * afterwards.
 */
package com.iflytek.commonactivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public abstract class BaseTitleActivity extends AnimationActivity{
    protected RelativeLayout rootLayout;
    protected RelativeLayout titleLayout;
    protected View contentView;
    protected View leftNavView;
    protected ImageView leftNavIcon;
    protected TextView leftNavLabel;
    protected ImageView rightNavIcon;
    protected TextView rightNavLabel;
    protected TextView titleView;
    protected TextView subTitleView;
    protected ActivityDelegate pageDelegate;
    protected int titleMode;
    protected View titleContentView;
    protected View backToAppView;
    protected TextView backToAppText;
    protected View dividerLine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The views looked up below come from title_layout, and several are used directly, so that
        // layout must contain them.
        setContentView(R.layout.title_layout);

        backToAppView=findViewById(R.id.back_to_app);
        backToAppText=(TextView)findViewById(R.id.back_to_app_tv);
        backToAppView.setOnClickListener(backToAppListener);

        rootLayout = (RelativeLayout) findViewById(R.id.root_layout);
        titleLayout = (RelativeLayout) findViewById(R.id.mp_title_layout);
        titleContentView=findViewById(R.id.title_content);
        leftNavView = findViewById(R.id.left_nav);
        leftNavLabel=(TextView)findViewById(R.id.left_nav_label);
        leftNavIcon=(ImageView)findViewById(R.id.left_nav_iv);
        titleView = (TextView) findViewById(R.id.title_tv);
        subTitleView=(TextView)findViewById(R.id.sub_title);
        // The subtitle and right icon start hidden; setTitleMode later decides the right icon's
        // visibility.
        subTitleView.setVisibility(View.GONE);
        rightNavIcon = (ImageView) findViewById(R.id.right_nav_icon);
        rightNavIcon.setVisibility(View.GONE);
        rightNavLabel = (TextView) findViewById(R.id.right_nav_label);
        dividerLine=findViewById(R.id.line);

        pageDelegate=createPageDelegate();
        // Without a delegate or a content view, the activity finishes before the listeners are
        // attached and the title is set.
        if (pageDelegate == null) {
            finish();
            return;
        }

        contentView = pageDelegate.getContentView();
        if (contentView == null) {
            finish();
            return;
        }

        RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rllp.addRule(RelativeLayout.BELOW,R.id.line);
        rootLayout.addView(contentView, rllp);

        leftNavView.setOnClickListener(leftNavClickListener);
        rightNavIcon.setOnClickListener(rightNavClickListener);
        CharSequence title=getTitleText();
        titleView.setText(title);

        rightNavLabel.setOnClickListener(rightNavClickListener);

        // The value from getLayoutId is used as the title mode, not as a layout resource.
        setTitleMode(getLayoutId());
    }

    protected CharSequence getTitleText(){
        return pageDelegate!=null?pageDelegate.getTitle():null;
    }

    /**
     * Mode 0 hides both right controls, 1 shows only the icon and 2 only the label. Any other
     * value leaves them as they are: the icon hidden from onCreate and the label as the layout
     * defines it.
     */
    protected void setTitleMode(int layoutId){
        titleMode=layoutId;

        switch(titleMode){
            case 0:
                rightNavLabel.setVisibility(View.GONE);
                rightNavIcon.setVisibility(View.GONE);
                break;
            case 1:
                rightNavLabel.setVisibility(View.GONE);
                rightNavIcon.setVisibility(View.VISIBLE);
                break;
            case 2:
                rightNavLabel.setVisibility(View.VISIBLE);
                rightNavIcon.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Statistics are recorded before the delegate is notified, on pause as on resume.
        onStatsPause();
        if (pageDelegate != null) {
            pageDelegate.onPaused();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        onStatsResume();
        if (pageDelegate != null) {
            pageDelegate.onResumed();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (pageDelegate != null) {
            pageDelegate.onStopped();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (pageDelegate != null) {
            pageDelegate.onDestroyed();
        }
        // Cleared after notifying, so later back navigation finishes without consulting a
        // delegate.
        pageDelegate = null;
    }

    public void navigateBack() {
        // The delegate may consume back. Otherwise its result intent, if any, becomes RESULT_OK
        // and the activity finishes. The left navigation view calls this method.
        if (pageDelegate == null || !pageDelegate.handleBackKey()) {
            Intent intent = getResultIntent();
            if (intent != null) {
                setResult(RESULT_OK, intent);
            }
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (pageDelegate != null) {
            pageDelegate.onHostActivityResult(requestCode, resultCode, data);
        }
    }

    private View.OnClickListener leftNavClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            navigateBack();
        }
    };

    private View.OnClickListener rightNavClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            onRightNavClick();
        }
    };

    private View.OnClickListener backToAppListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
        }
    };

    protected abstract ActivityDelegate createPageDelegate();
    protected abstract int getLayoutId();
    protected abstract void onRightNavClick();

    protected Intent getResultIntent() {
        return pageDelegate != null ? pageDelegate.getResultIntent() : null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back sets the delegate's result before the delegate sees the key, so the result is
            // stored even if the delegate then consumes the key. An IllegalStateException here is
            // printed and ignored.
            try {
                Intent intent = getResultIntent();
                if (intent != null)
                    setResult(RESULT_OK, intent);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }

        // The delegate sees every key first; returning true stops the default handling.
        if (pageDelegate != null && pageDelegate.handleKeyDown(keyCode, event)) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**控制右侧导航的可见性*/
    public void updateTitleVisibility(boolean visible) {
        if(visible) {

            // Showing restores the combination chosen by titleMode, as in setTitleMode; hiding
            // removes both right controls whatever the mode.
            switch (titleMode) {
                case 0:
                    rightNavLabel.setVisibility(View.GONE);
                    rightNavIcon.setVisibility(View.GONE);
                    break;
                case 1:
                    rightNavLabel.setVisibility(View.GONE);
                    rightNavIcon.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    rightNavLabel.setVisibility(View.VISIBLE);
                    rightNavIcon.setVisibility(View.GONE);
                    break;
            }
        }else{
            rightNavLabel.setVisibility(View.GONE);
            rightNavIcon.setVisibility(View.GONE);
        }
    }

    /**替换标题栏下的内容视图*/
    public void replaceView(View view){
        // Both the old content and the new view are detached from any parent first, because adding
        // a view that already has a parent throws. The new view becomes contentView, so a later
        // call removes it.
        if(contentView!=null){
            ViewParent parent=contentView.getParent();
            if(parent!=null&&parent instanceof ViewGroup){
                ((ViewGroup)parent).removeView(contentView);
            }
        }

        ViewParent parent=view.getParent();
        if(parent!=null&&parent instanceof ViewGroup){
            ((ViewGroup)parent).removeView(view);
        }

        RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The new view is anchored below mp_title_layout, not below the divider line that onCreate
        // uses.
        rllp.addRule(RelativeLayout.BELOW, R.id.mp_title_layout);
        rootLayout.addView(view, rllp);
        contentView=view;
    }

    public void refreshTitle(){
        // Rereads the title from the delegate, for use after the delegate's title changes.
        if (pageDelegate!=null && titleView != null) {
            CharSequence title=pageDelegate.getTitle();
            titleView.setText(title);
        }
    }

    public RelativeLayout getRootLayout() {
        return rootLayout;
    }

    public RelativeLayout getTitleLayout() {
        return titleLayout;
    }
}
