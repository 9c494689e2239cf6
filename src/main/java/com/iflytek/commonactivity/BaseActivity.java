/*
 * Activity with a custom title bar. setContentView looks up the title bar views in the given
 * layout, and setPageDelegate then places the delegate's content view below the title layout. The
 * ActivityDelegate receives pause, resume, stop, destroy, activity results and key events. It can
 * consume back navigation and key presses, and it supplies the intent returned as RESULT_OK when
 * the activity closes. Statistics are recorded on each resume and pause.
 */
package com.iflytek.commonactivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 自定义标题栏的activity
 */
public class BaseActivity extends AnimationActivity {
  //	title相关变量定义
  protected RelativeLayout rootLayout;

  protected RelativeLayout titleLayout;

  protected View contentView;

  protected View leftNavView;

  protected TextView rightNavLabel;

  protected TextView titleView;

  protected ActivityDelegate pageDelegate;

  protected View titleContentView;

  public static interface ViewClickCallback{
    void onNavClick(View view);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // The layout must contain root_layout and mp_title_layout as RelativeLayouts. The left
    // navigation view is optional and, when present, triggers navigateBack.
    rootLayout = (RelativeLayout) findViewById(R.id.root_layout);
    titleLayout = (RelativeLayout) findViewById(R.id.mp_title_layout);

    leftNavView = findViewById(R.id.left_nav);
    if (leftNavView != null) {
      leftNavView.setOnClickListener(leftNavClickListener);
    }

    titleContentView = findViewById(R.id.title_content);
    titleView = (TextView) findViewById(R.id.title_tv);
    rightNavLabel = (TextView) findViewById(R.id.right_nav_label);
  }

  /**
   * 设置窗口Delegate，并附加其内容
   *
   * @param delegate 窗口Delegate
   */
  public void setPageDelegate(ActivityDelegate delegate) {
    pageDelegate = delegate;
    // setContentView must have run first, because attachContent adds to rootLayout.
    attachContent();
  }

  /**
   * 附加内容到标题栏之下
   */
  public void attachContent() {
    // A missing delegate or content view closes the activity instead of showing an empty page.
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
    rllp.addRule(RelativeLayout.BELOW, R.id.mp_title_layout);
    rootLayout.addView(contentView, rllp);
  }

  /**
   * 设置标题
   *
   * @param title 标题内容
   */
  public void setTitle(String title) {
    if (titleView != null) {
      titleView.setText(title);
    }
  }

  /**
   * 设置右侧按钮标签和相应的点击事件。
   *
   * @param label            标签
   * @param callback         点击事件响应
   */
  public void setRightNav(String label, final ViewClickCallback callback) {
    if (rightNavLabel != null) {
      rightNavLabel.setVisibility(View.VISIBLE);
      rightNavLabel.setText(label);
      // Each call installs a new listener that replaces the earlier one; a null callback leaves
      // the label visible but inert.
      rightNavLabel.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (callback != null) {
            callback.onNavClick(v);
          }
        }
      });
    }
  }

  /**
   * 设置标题栏背景图片
   *
   * @param resID 资源id
   */
  public void setTitleBackground(int resID) {
    if (titleLayout != null) {
      titleLayout.setBackgroundResource(resID);
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Statistics are recorded before the delegate hears of the pause, and resume keeps the same
    // order.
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
    // Cleared after notifying, so later back navigation and key handling behave as if no delegate
    // were set.
    pageDelegate = null;
  }

  /**
   * 返回，调用delegate获得数据返回intent
   */
  public void navigateBack() {
    // The delegate may consume the back action. Otherwise its result intent, when present, is
    // returned as RESULT_OK and the activity finishes.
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

  /**
   * 左侧导航点击事件
   */
  private View.OnClickListener leftNavClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      navigateBack();
    }
  };

  private View.OnClickListener emptyClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {}
  };

  protected Intent getResultIntent() {
    return pageDelegate != null ? pageDelegate.getResultIntent() : null;
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      // The back key stores the delegate's result before the delegate may consume the event, so
      // the result is set even when the delegate handles back itself. An IllegalStateException
      // here is printed and ignored.
      try {
        Intent intent = getResultIntent();
        if (intent != null)
          setResult(RESULT_OK, intent);
      } catch (IllegalStateException e) {
        e.printStackTrace();
      }
    }

    // Every key, back included, goes to the delegate first; returning true stops the default
    // handling.
    if (pageDelegate != null && pageDelegate.handleKeyDown(keyCode, event)) {
      return true;
    } else {
      return super.onKeyDown(keyCode, event);
    }
  }
}
