/*
 * Base activity that finishes at once when EmulatorDetector reports an emulator, and otherwise
 * registers itself in ActivityStack and unregisters in onDestroy. It applies exit transitions
 * named by intent extras in finish and reuses one Toast per activity. It owns one loading dialog
 * whose timeout and cancel callbacks go to overridable hooks. A weakly referenced Handler receives
 * resume and pause markers from the lifecycle and passes every other message code to onMessage.
 * The statistics hooks onStatsResume and onStatsPause are defined here but called by subclasses.
 */
package com.iflytek.commonactivity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.iflytek.common.system.EmulatorDetector;
import com.iflytek.controlview.dialog.LoadingDialog;
import com.iflytek.sunflower.FlowerCollector;

import java.lang.ref.WeakReference;

public class AnimationActivity extends AppCompatActivity {
	/**
	 * Both codes are queued by onResume and onPause, and handleMessage consumes them without
	 * action, so subclasses must use other values for onMessage.
	 */
	private static final int MSG_RESUME = 0;
	private static final int MSG_PAUSE = 1;
	
	private Toast toast = null;
	private Toast fallbackToast = null;
	protected LoadingDialog loadingDialog = null;
	protected Handler handler = new ActivityHandler(this);
	
	private class ActivityHandler extends Handler {
		WeakReference<Context> contextRef;
		
		public ActivityHandler(Context context) {
			this.contextRef = new WeakReference<Context>(context);
		}
		
		@Override
		public void handleMessage(Message msg) {
			// When the referenced context has been collected, the whole queue is cleared instead
			// of dispatching.
			if (contextRef != null && contextRef.get() != null) {
				switch(msg.what){
					case MSG_RESUME:
						break;
					case MSG_PAUSE:
						break;
					default:
						AnimationActivity.this.onMessage(msg);
				}
			} else {
				removeCallbacksAndMessages(null);
			}
		}
	}
	private LoadingDialog.TimeoutListener dialogStateListener = new LoadingDialog.TimeoutListener() {
		@Override
		public void onTimeout(LoadingDialog dialog, int resultCode) {
			onDialogAction(dialog, resultCode);
		}
	};
	private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			onDialogCancel(dialog);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Because finish is overridden below, this early finish also applies any exit animation
		// requested in the intent.
		if (EmulatorDetector.isEmulator()) {
			finish();
		} else {
			registerActivity();
		}
	}
	
	/**
	 * 注册该Activity，子类可重写
	 */
	protected void registerActivity(){
		ActivityStack.getInstance().addActivity(this);
	}
	
	/**
	 * 重写避免调用系统Resource资源使用默认配置
	 * 
	 * @return 默认配置下Resource资源
	 */
	@Override
	public Resources getResources() {
		// Every call resets the Resources configuration to Configuration defaults before returning
		// it. Lookups such as getString in showToastResId therefore resolve under default settings
		// rather than the device's, for example its font scale.
		Resources res = super.getResources();    
		Configuration config=new Configuration(); 
		config.setToDefaults();   
		res.updateConfiguration(config,res.getDisplayMetrics() );  
		return res;
	}
	
	/**
	 * 用户反馈准确信息。用于提示
	 * 
	 * @param text
	 *			toast内容
	 */
	public final void showToastText(String text) {
		// The single Toast is created lazily with the application context and reused, so a rapid
		// second call replaces the visible text instead of queuing another toast. Any
		// fallbackToast is cancelled and dropped first.
		if (toast == null) {
			toast = Toast.makeText(getApplicationContext(), " ", Toast.LENGTH_LONG);
		}
		
		if (fallbackToast != null) {
			fallbackToast.cancel();
			fallbackToast = null;
		}
		
		toast.setText(text);
		toast.show();
	}
	
	/**
	 * 用于提示
	 * 
	 * @param resId
	 *					资源ID
	 */
	public final void showToastResId(int resId) {
		if (toast == null) {
			toast = Toast.makeText(getApplicationContext(), " ", Toast.LENGTH_LONG);
		}
		
		if (fallbackToast != null) {
			fallbackToast.cancel();
			fallbackToast = null;
		}
		
		String text = this.getResources().getString(resId);
		toast.setText(text);
		toast.show();
	}
	
	/**
	 * 判断Activity退出动画，并执行退出动画
	 */
	@Override
	public void finish() {
		super.finish();
		
		// -1 marks a missing extra. If both are missing, the default transition stays. Otherwise a
		// missing side becomes ani_none: for example, only r_finish_anim_id = X gives
		// overridePendingTransition(ani_none, X). BaseFragment writes r_finish_anim_id when it
		// starts an activity.
		int lAnimation = getIntent().getIntExtra("l_finish_anim_id", -1);
		int rAnimation = getIntent().getIntExtra("r_finish_anim_id", -1);
		
		if (lAnimation == -1 && rAnimation == -1) {
			return;
		}
		
		overridePendingTransition(lAnimation == -1 ? R.anim.ani_none : lAnimation,
				rAnimation == -1 ? R.anim.ani_none : rAnimation);
	}
	
	/**
	 * 方便统一管理activity的过渡动画
	 */
	public final void startActivityWithAnim(Intent i, int iAnimationId, int lAnimationId) {
		ActivityLauncher.startActivity(this, i, iAnimationId, lAnimationId);
	}
	
	/**
	 * 从右侧进入，从右侧关闭
	 * 
	 * @param i
	 */
	public final void startActivityWithAnim(Intent i) {
		ActivityLauncher.startActivity(this, i, R.anim.push_left_in, R.anim.push_right_out);
	}
	
	/**
	 * 方便统一管理activity的过渡动画
	 * 
	 * @param i 待启动的Intent
	 * @param requestCode 请求码
	 * @param iAnimationId 入场动画id
	 * @param lAnimationId 退场动画id
	 */
	public final void startActivityWithAnim(Intent i, int requestCode, int iAnimationId, int lAnimationId) {
		ActivityLauncher.startActivityForResult(this, i, requestCode, iAnimationId, lAnimationId);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Clearing both codes first keeps at most one marker queued. The pause marker is delayed
		// by 1000 ms, so resuming within a second removes it before it is handled.
		handler.removeMessages(MSG_RESUME);
		handler.removeMessages(MSG_PAUSE);
		handler.sendEmptyMessage(MSG_RESUME);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		handler.removeMessages(MSG_RESUME);
		handler.removeMessages(MSG_PAUSE);
		handler.sendEmptyMessageDelayed(MSG_PAUSE, 1000);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		dismissLoadingDialog();
		
		if (toast != null) {
			toast.cancel();
			toast = null;
		}
		
		ActivityStack.getInstance().removeActivity(this);
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			// handler is null from here on, so nothing may post to it after onDestroy.
			handler = null;
		}
	}
	
	/**
	 * 显示加载对话框
	 * 
	 * @param timeout
	 *				  传给加载框构造方法的值
	 * @param resultCode
	 *				  对话框关闭时返回的结果码
	 */
	public void showLoadingDialog(int timeout, boolean cancelable, int resultCode) {
		//如果已经存在并显示，直接返回
		if (loadingDialog != null && loadingDialog.isShowing()) {
			// A visible dialog is kept, and the new timeout, cancelable flag and result code are
			// ignored. A dialog that exists but is no longer showing is replaced.
			return;
		}
		
		loadingDialog = new LoadingDialog(this, timeout);
		loadingDialog.setCancelable(cancelable);
		loadingDialog.setResultCode(resultCode);
		loadingDialog.setOnCancelListener(cancelListener);
		// Timeouts reach onDialogAction through dialogStateListener; cancels reach
		// onDialogDismissed through cancelListener and onDialogCancel.
		loadingDialog.setListener(dialogStateListener);
		loadingDialog.show();
	}
	
	/**
	 * 取消加载框
	 */
	public void dismissLoadingDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}
	
	/**
	 * 加载框超时时间到，隐藏后回调该方法
	 * 
	 * @param dialog
	 *			  执行回调的对象
	 * @param resultCode
	 *				  加载框返回时的状态码
	 */
	protected void onDialogAction(LoadingDialog dialog, int resultCode) {
	}
	
	/**
	 * 对话框取消时回调该方法
	 * 
	 * @param dialog
	 *			  执行回调的对象
	 */
	protected void onDialogCancel(DialogInterface dialog) {
		// On the cancelListener path the cast holds, because that listener is attached only to the
		// LoadingDialog built in showLoadingDialog, whose result code is passed on.
		LoadingDialog loadingDialog = (LoadingDialog) dialog;
		onDialogDismissed(loadingDialog.getResultCode());
	}
	
	/**
	 * 加载框被销毁时回调的方法
	 * 
	 * @param resultCode
	 *				  加载框返回时的状态码
	 */
	protected void onDialogDismissed(int resultCode) {
	}
	
	/**
	 * 由子类实现具体的消息处理，如果子类未实现，则不实现任何操作
	 * 
	 * @param msg 即将处理的消息
	 */
	protected void onMessage(Message msg){
		
	}
	
	/**
	 * 获取当前页面页名称，子类可重写
	 * 
	 * @return
	 */
	public String getPageName() {
		// The fully qualified class name is the page name used for the statistics page start and
		// end calls.
		return getClass().getName();
	}
	
	/**
	 * 页面resume时进行统计，子类可重写，重写后需要调用super
	 */
	public void onStatsResume() {
		//统计时长
		FlowerCollector.onResume(getApplicationContext());
		//页面统计
		FlowerCollector.onPageStart(getPageName());
	}
	
	/**
	 * 页面pause时进行统计，子类可重写，重写后需要调用super
	 */
	public void onStatsPause() {
		//页面统计
		FlowerCollector.onPageEnd(getPageName());
		//统计时长
		FlowerCollector.onPause(getApplicationContext());
	}
}
