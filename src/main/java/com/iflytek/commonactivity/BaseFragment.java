/*
 * Base fragment that keeps the host Activity from onAttach to onDetach and uses it for toasts, the
 * loading dialog, transition overrides and statistics. A FragmentHandler holds the fragment
 * weakly; it delivers messages to onMessage and runs posted work only while the fragment is
 * attached. Lazy loading combines viewCreated, set in onActivityCreated and cleared in
 * onDestroyView, with the visibility hint to decide when onLazyLoad runs. Later hint changes are
 * reported through onVisibilityChanged. Transition animations are shortened and reported to an
 * optional AnimationStateListener.
 */
package com.iflytek.commonactivity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.iflytek.controlview.dialog.LoadingDialog;
import com.iflytek.sunflower.FlowerCollector;

import java.lang.ref.WeakReference;

/**
 * Fragment的基类
 * 
 */
public class BaseFragment extends Fragment implements DialogInterface.OnCancelListener, LoadingDialog.TimeoutListener {
	/**宿主Activity*/
	protected Activity hostActivity;
	/**加载框*/
	protected LoadingDialog loadingDialog;
	/**消息处理器*/
	protected FragmentHandler handler = new FragmentHandler(this);
	private AnimationStateListener animationCallback;
	private Animation.AnimationListener animationListener;
	
	/**
	 * Captured on the thread that constructs the fragment. The handler field above is created on
	 * that same thread, so its posts run on that thread's looper.
	 */
	private Thread mainThread = Thread.currentThread();
	private String tag = getClass().getSimpleName();
	/**
	 * needsInitialLoad starts true and is cleared by the first onLazyLoad. preload is never
	 * changed from false in this class, which makes tryLazyLoad load as soon as the view exists.
	 */
	private boolean needsInitialLoad = true;//是否需要lazyload
	private boolean preload = false;//为true时只在用户可见时加载
	private boolean visibleToUser;//可见状态
	private boolean viewCreated;//视图创建的标志
	
	/**
	 * 依附到Activity时回调，在该方法中记录宿主Activity的引用。
	 */
	@Override
	public void onAttach(Activity activity) {
		hostActivity = activity;
		super.onAttach(activity);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * 在Activity的onCreate完成后被回调
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		viewCreated = true;
		tryLazyLoad();
	}
	
	/**
	 * 与onCrateView对应，销毁该Fragment持有的View
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		viewCreated = false;
		visibleToUser = false;
		dismissLoadingDialog();
	}
	
	/**
	 * 与onCreate对应，销毁该Fragment
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Drops queued messages and runnables so none reach onMessage after destruction.
		handler.removeCallbacksAndMessages(null);
	}
	
	/**
	 * 与onAttach对应，使该Fragment脱离Activity
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		
		dismissLoadingDialog();
		hostActivity = null;
	}
	
	/**
	 * 显示加载框
	 */
	@SuppressWarnings("deprecation")
	protected void showLoadingDialog(boolean cancelable, int timeout, int resultCode) {
		// Any existing dialog is dismissed first, so each call shows a fresh dialog with the new
		// settings.
		dismissLoadingDialog();
		// hostActivity is the dialog's context, so call this only while attached.
		loadingDialog = new LoadingDialog(hostActivity);
		loadingDialog.setResultCode(resultCode);
		loadingDialog.setCancelable(cancelable);
		loadingDialog.setTimeoutMillis(timeout);
		loadingDialog.setOnCancelListener(this);
		loadingDialog.setListener(this);
		loadingDialog.show();
	}
	
	/**
	 * 关闭加载框
	 */
	protected void dismissLoadingDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
	}
	
	@Override
	public void onTimeout(LoadingDialog dialog, int resultCode) {
		// Timeouts are forwarded to onDialogAction. Cancellation reaches onCancel, which does
		// nothing unless overridden.
		onDialogAction(dialog, resultCode);
	}
	
	public void onDialogAction(LoadingDialog dialog, int resultCode) {
	}
	
	/**
	 * 提示给用户
	 * @param text 需提示的文本
	 */
	public final void showToast(String text) {
		if (hostActivity != null) {
			Toast.makeText(hostActivity.getApplicationContext(), text, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * 提示给用户
	 * @param resId 需提示的资源ID
	 */
	public final void showToastResId(int resId) {
		if (hostActivity != null)
			Toast.makeText(hostActivity.getApplication(), resId, Toast.LENGTH_LONG).show();
	}
	
	
	public final void showErrorToast(int resourceId, String msg) {
		if (hostActivity != null) {
			Toast.makeText(hostActivity.getApplicationContext(), resourceId,
					Toast.LENGTH_LONG).show();
		}
		// The message is logged under the "toast" tag even when detached and no toast is shown.
		Log.e("toast", msg);
	}
	
	/**
	 * 子类可重写。
	 */
	protected void onPrepared() {
	}
	
	/**
	 * 在主线程中执行
	 * @param r 执行内容
	 */
	public void postToMainThread(Runnable r) {
		// Runs r inline on the capturing thread. From other threads it is posted through the
		// handler, and silently dropped when the fragment is gone or detached.
		if (Thread.currentThread() == mainThread) {
			r.run();
		} else {
			handler.postIfAlive(r);
		}
	}
	
	/**
	 * 方便统一管理activity的过渡动画
	 * 
	 * @param i intent
	 * @param iAnimationId 入场动画id
	 * @param lAnimationId 退场动画id
	 */
	public final void startActivityWithAnim(Intent i, int iAnimationId, int lAnimationId, String entranceId) {
		// The exit animation travels as the r_finish_anim_id extra, which AnimationActivity.finish
		// reads when the started activity closes; an iAnimationId of -1 skips the entry override.
		// Example: startActivityWithAnim(i) enters with push_left_in while the host shows
		// ani_none, and the new activity later leaves with push_right_out. hostActivity must be
		// non-null.
		i.putExtra("r_finish_anim_id", lAnimationId);
		super.startActivity(i);
		if (iAnimationId != -1) {
			hostActivity.overridePendingTransition(iAnimationId, R.anim.ani_none);
		}
	}
	
	public final void startActivityWithAnim(Intent i, int iAnimationId, int lAnimationId) {
		startActivityWithAnim(i, iAnimationId, lAnimationId, null);
	}
	
	/**
	 * 从右侧进入，从右侧关闭
	 * 
	 * @param i
	 */
	public final void startActivityWithAnim(Intent i) {
		startActivityWithAnim(i, R.anim.push_left_in, R.anim.push_right_out, null);
	}
	
	/**
	 * 方便统一管理activity的过渡动画
	 * @param i 待启动的Intent
	 * @param requestCode 请求码
	 * @param iAnimationId 入场动画id
	 * @param lAnimationId 退场动画id
	 */
	public final void startActivityForResultWithAnim(Intent i, int requestCode, int iAnimationId, int
			lAnimationId, String entranceId) {
		i.putExtra("r_finish_anim_id", lAnimationId);
		super.startActivityForResult(i, requestCode);
		if (iAnimationId != -1) {
			hostActivity.overridePendingTransition(iAnimationId, R.anim.ani_none);
		}
	}
	
	public final void startActivityForResultWithAnim(Intent i, int requestCode, int iAnimationId,
	                                                 int lAnimationId) {
		startActivityForResultWithAnim(i, requestCode, iAnimationId, lAnimationId, null);
	}
	
	/**
	 * 由子类实现具体的消息处理，如果子类未实现，则不实现任何操作
	 * @param msg 即将处理的消息
	 */
	protected void onMessage(Message msg){
	}
	
	/**
	 * 加载切换动画并设置动画监听
	 */
	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
		// nextAnim 0 means no animation was requested, so the default is used. A resource that
		// fails to load also falls back to the default.
		if (nextAnim == 0) {
			return super.onCreateAnimation(transit,enter,nextAnim);
		}
		
		Animation ani = null;
		try{
			ani = AnimationUtils.loadAnimation(getActivity(), nextAnim);
		}catch(Exception e){
			
		}
		
		if(ani == null){
			return super.onCreateAnimation(transit,enter,nextAnim);
		}else{
			// Each loaded animation is forced to 100 ms, whatever the resource declares.
			ani.setDuration(100);
			// One listener is built lazily and shared by all animations of this fragment; it calls
			// animationCallback only when one is set.
			if(animationListener == null){
				animationListener = new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						if (animationCallback != null) {
							animationCallback.onAnimationStart(BaseFragment.this);
						}
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						if (animationCallback != null) {
							animationCallback.onAnimationEnd(BaseFragment.this);
						}
					}
				};
			}
			ani.setAnimationListener(animationListener);
			
			return ani;
		}
	}
	
	/**
	 * 获取当前页面页名称，子类可重写
	 * @return 页面名称
	 */
	public String getPageName() {
		return getClass().getName();
	}
	
	/**
	 * 页面resume时进行统计，子类可重写，重写后需要调用super
	 */
	public void onStatsResume() {
		//统计时长
		FlowerCollector.onResume(hostActivity);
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
		FlowerCollector.onPause(hostActivity);
	}
	
	
	/**
	 * 页面显示时调用，进行统计
	 */
	public void onPageShow() {
		onStatsResume();
	}
	
	/**
	 * 页面隐藏时调用，进行统计
	 */
	public void onPageHide() {
		onStatsPause();
	}
	
	public static class FragmentHandler extends Handler {
		private WeakReference<BaseFragment> fragment;
		
		public FragmentHandler(BaseFragment f) {
			this.fragment = new WeakReference<BaseFragment>(f);
		}
		
		@Override
		public void handleMessage(Message msg) {
			BaseFragment f = fragment.get();
			// hostActivity is nulled in onDetach, so messages and posts arriving after detachment
			// are ignored.
			if (f != null && f.hostActivity!=null) {
				super.handleMessage(msg);
				f.onMessage(msg);
			}
		}
		
		public void postIfAlive(Runnable r) {
			BaseFragment f = fragment.get();
			if (f != null && f.hostActivity!=null) {
				post(r);
			}
		}
		
	}
	
	public static interface AnimationStateListener {
		void onAnimationStart(BaseFragment fragment);
		
		void onAnimationEnd(BaseFragment fragment);
	}

	/**
	 * 懒加载时回调。
	 */
	protected void onLazyLoad(){}

	/**
	 * 在View将要显示或者隐藏时回调。传入的参数表明View的显示状态。
	 * @param show 用户可见状态
	 */
	protected void onVisibilityChanged(boolean show){}

	protected boolean isLazyLoadEnabled() {
		return true;
	}

	/**
	 * Loading requires lazy loading enabled and a created view, then either visibility or preload
	 * false. needsInitialLoad is not checked here, so with the defaults every onActivityCreated
	 * calls onLazyLoad again, for example after the view is destroyed and rebuilt.
	 */
	private void tryLazyLoad() {
		if(!isLazyLoadEnabled()){
			return;
		}

		if(!viewCreated){
			return;
		}

		if(visibleToUser || !preload){
			needsInitialLoad = false;
			onLazyLoad();
		}
	}

	/**
	 * 设置用户可见状态。
	 * 
	 * @param isVisibleToUser 是否可见状态
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		
		// Example: a hint of true before onActivityCreated sets visibleToUser, but tryLazyLoad
		// returns because viewCreated is false, and the load then happens in onActivityCreated.
		// After the first load, hints are reported through onVisibilityChanged, but only while a
		// view exists.
		if(isVisibleToUser){
			visibleToUser = true;
			if (needsInitialLoad) {
				tryLazyLoad();
			} else {
				if(getView()!=null){
					onVisibilityChanged(true);
				}
			}
		}else{
			visibleToUser = false;
			if(getView()!=null){
				onVisibilityChanged(false);
			}
		}
	}
}
