/*
 * Holds the page logic that an AnimationActivity host shows and forwards events to: the host calls
 * getContentView to build and cache the view, then calls onPaused, onResumed, onStopped and
 * onDestroyed as its own lifecycle runs. Once the view is built, a message with what 50 on
 * uiHandler reaches onDelayedInit on a later turn of the looper, and other uiHandler messages go
 * to onMessage. Timers are delayed messages on timerHandler whose what is the timer id. When a
 * timer fires, or when the loading dialog reports a timeout, control ends in onDialogAction. The
 * resumed flag, set by view creation and the lifecycle calls, gates the toast helpers.
 */
package com.iflytek.commonactivity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import com.iflytek.common.crashlog.CrashLogger;
import com.iflytek.controlview.dialog.LoadingDialog;

import java.lang.ref.WeakReference;

/**
 * 页面逻辑代理：提供页面的ContentView，并接收宿主Activity的生命周期、按键及返回结果回调。
 */
public abstract class ActivityDelegate implements DialogInterface.OnCancelListener, LoadingDialog.TimeoutListener {
    /**
     * Both handlers hold the delegate only through a WeakReference, so queued messages do not keep
     * a discarded delegate reachable, and a message that arrives after the delegate is collected
     * is dropped.
     */
    private final TimerHandler timerHandler = new TimerHandler(this);
    protected final UiHandler uiHandler = new UiHandler(this);

    public AnimationActivity activity;
    private View view; // 宿主可以直接显示这个View
    private boolean resumed; // 宿主是否处于可见状态，用于过滤掉showToast请求

    protected LoadingDialog loadingDialog = null;
    private int lastTimerId = -1;

    public ActivityDelegate(AnimationActivity activity) {
        this.activity = activity;
    }

    public final View getContentView() {
        // The first call runs createView and onViewAttached and then posts message 50, and later
        // calls return the cached view, so delayed init happens once. If createView returns null,
        // the next call repeats all three steps.
        if (view == null) {
            view = createView();
            onViewAttached();
            // Posting the message instead of calling onDelayedInit directly makes it run after the
            // current call, for example after the host has added the view to its layout.
            uiHandler.sendEmptyMessage(50);
        }
        return view;
    }

    /** ContentView创建之后调用 */
    protected void onViewAttached() {
        resumed = true;
    }

    public void onPaused() {
        resumed = false;
        // Pausing clears every pending timer, so a timer started earlier does not fire while the
        // page is hidden, and resuming does not restart it.
        cancelAllTimers();
    }

    public void onResumed() {
        resumed = true;
    }

    public void onStopped() {
    }

    public void onDestroyed() {
        resumed = false;
        cancelAllTimers();
        // Removes queued UI messages, including a still pending message 50, so neither
        // onDelayedInit nor onMessage runs after destroy.
        uiHandler.removeCallbacksAndMessages(null);
        dismissLoadingDialog();
    }

    public final void showLoadingDialog(int timeoutMs, boolean cancelable, int resultCode) {
        // A new dialog is built only when there is none or the current one is not showing. While
        // one is visible, a second call changes nothing, so the dialog keeps its first timeout,
        // cancelable flag and result code.
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            loadingDialog = new LoadingDialog(activity, timeoutMs);
            loadingDialog.setCancelable(cancelable);
            loadingDialog.setResultCode(resultCode);
            // The delegate listens for both cancel and timeout. Because the class is abstract,
            // onCancel from DialogInterface.OnCancelListener is left to subclasses.
            loadingDialog.setOnCancelListener(this);
            loadingDialog.setListener(this);
            loadingDialog.show();
        }
    }

    public final void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            // Clearing the field lets the next showLoadingDialog build a fresh dialog.
            loadingDialog = null;
        }
    }

    /** 启动一个计时器实例。 */
    public final void startTimer(int why, int timeout /* in ms */) {
        // A timeout of 0 selects the default of 30000 ms; any other value is used as given.
        if (timeout == 0) {
            timeout = 30000;
        }

        timerHandler.removeMessages(why); // 防止重复添加！
        // Because the same id is removed first, restarting a timer resets its countdown. For
        // example, startTimer(1, 5000) followed by startTimer(1, 2000) fires once, 2000 ms after
        // the second call.
        timerHandler.sendEmptyMessageDelayed(why, timeout);
        CrashLogger.getInstance().log("toast, 添加TIMER" + why);
    }

    /** 撤消一个计时器实例。 */
    public final void cancelTimer(int why) {
        timerHandler.removeMessages(why);
        CrashLogger.getInstance().log("toast, 删除TIMER" + why);

    }

    public final void cancelAllTimers() {
        // Passing null removes every message and callback on timerHandler, which cancels all
        // timers at once.
        timerHandler.removeCallbacksAndMessages(null);
    }

    /** 加载框超时或计时器到时，交给onDialogAction处理 */
    @Override
    public void onTimeout(LoadingDialog dialog, int resultCode) {
        onDialogAction(dialog, resultCode);
    }

    /**
     * The default does nothing. The dialog is null when a timer fired, and resultCode then carries
     * the timer id.
     */
    public void onDialogAction(LoadingDialog dialog, int resultCode) {
    }

    public Intent getResultIntent() {
        // Returns null by default, so the host sets no result on the back key unless a subclass
        // overrides this.
        return null;
    }

    protected final void showToast(String msg) {
        // Toasts are dropped while the host is paused or destroyed.
        if (resumed) {
            activity.showToastText(msg);
        }
    }

    protected final void showToastById(int msgId) {
        if (resumed) {
            activity.showToastResId(msgId);
        }
    }

    protected final void showToastAndLog(int msgId, String loggedResult) {
        if (resumed) {
            activity.showToastResId(msgId);
        }

        // This log line is written even when the toast was suppressed.
        CrashLogger.getInstance().log("toast" + ":" + loggedResult);
    }

    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        // Only a back key ACTION_DOWN reaches handleBackKey. Any other key returns false, so the
        // host falls back to its default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            return handleBackKey();
        }

        return false;
    }

    /**
     * 处理返回键事件。
     *
     * @return true表示我已消耗此press键事件
     */
    protected boolean handleBackKey() {
        return false;
    }

    public abstract void onHostActivityResult(int requestCode, int resultCode, Intent data);

    protected abstract View createView();

    /**
     * Receives every uiHandler message whose what is not 50, so subclasses should post their own
     * messages with other what values.
     */
    protected void onMessage(Message msg) {
    }

    /** 返回标题 */
    public abstract CharSequence getTitle();

    /**
     * 计时器到时后，以消息的what作为计时器id通知Delegate。
     */
    public static class TimerHandler extends Handler {
        private WeakReference<ActivityDelegate> delegateRef;

        public TimerHandler(ActivityDelegate delegate) {
            delegateRef = new WeakReference<>(delegate);
        }

        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            ActivityDelegate delegate = delegateRef.get();
            if (delegate != null) {
                // msg.what is the id given to startTimer.
                delegate.onTimeout(null, msg.what);
            }
        }
    }

    public static class UiHandler extends Handler {
        private final WeakReference<ActivityDelegate> delegateRef;

        public UiHandler(ActivityDelegate delegate) {
            delegateRef = new WeakReference<>(delegate);
        }

        @Override
        public final void handleMessage(Message msg) {
            ActivityDelegate delegate = delegateRef.get();
            if (delegate != null) {
                switch (msg.what) {
                    // 50 is the delayed-init message posted by getContentView.
                    case 50:
                        delegate.onDelayedInit();
                        break;
                    default:
                        delegate.onMessage(msg);
                        break;
                }
            }
        }

    }

    /**
     * Runs once, after the content view is first created. The default does nothing.
     */
    protected void onDelayedInit() {

    }
}
