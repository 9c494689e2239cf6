/*
 * Drives a login screen that signs a user in by phone number and SMS code, by WeChat
 * authorization, or, on one build channel, by Huawei ID. Each path starts a request and shows a
 * loading dialog tagged with an INDEX_ constant. Its listener then dismisses the dialog and maps
 * action 1 and 2 to network-error and timeout toasts. On success it calls onLoginSuccess, which
 * stores the user and finishes the host activity with RESULT_OK. The WeChat path has two steps: a
 * local broadcast puts the auth code into wxCode, a WxLoginRequest sends it, and then a polling
 * WxInfoLoader with the same code yields the login result. After an SMS code is sent, a Timer and
 * a Handler together count down the resend button.
 */
package com.iflytek.uvoice.user;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.hwid.handler.SignInHandler;
import com.huawei.hms.support.api.hwid.SignInHuaweiId;
import com.iflytek.addubbing.R;
import com.iflytek.common.util.StringUtil;
import com.iflytek.common.util.ToastUtil;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.commonactivity.BaseFragment;
import com.iflytek.controlview.dialog.LoadingDialog;
import com.iflytek.domain.config.AppConfig;
import com.iflytek.domain.user.UserManager;
import com.iflytek.domain.bean.UserInfo;
import com.iflytek.domain.network.BaseResponse;
import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.iflytek.sunflower.FlowerCollector;
import com.iflytek.sunflower.entity.UserEntity;
import com.iflytek.uvoice.UVoiceApplication;
import com.iflytek.uvoice.helper.CacheManager;
import com.iflytek.uvoice.helper.SunflowerHelper;
import com.iflytek.uvoice.helper.pay.PollingTask;
import com.iflytek.uvoice.http.request2.HuaweiLoginRequest;
import com.iflytek.uvoice.http.request2.UserLoginRequest;
import com.iflytek.uvoice.http.request2.UserSendSmsRequest;
import com.iflytek.uvoice.http.request2.WxInfoLoader;
import com.iflytek.uvoice.http.request2.WxLoginRequest;
import com.iflytek.uvoice.http.result.config.AppBaseConfigResult;
import com.iflytek.uvoice.http.result.user.User_loginResult;
import com.iflytek.uvoice.res.CommonH5Activity;
import com.iflytek.uvoice.service.UVoiceService;
import com.iflytek.uvoice.web.H5UrlHelper;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 快捷登录
 */
public class SmsLoginFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Passed unchanged as the type argument of every UserSendSmsRequest.
	 */
	protected String loginType = "1";
	/**
	 * Timer and task are replaced on each startCountdown; resetCountdown and onDestroy cancel
	 * them.
	 */
	private TimerTask countdownTask;
	protected TextView sendSmsCodeView;
	protected Timer countdownTimer;
	/**
	 * Timer ticks run on the Timer's own thread, so each tick is posted through this Handler to
	 * update the button on the thread that created the fragment.
	 */
	protected final Handler countdownHandler = new Handler();

	/**
	 * Seconds left before the resend button becomes clickable again; reset to 60 by each
	 * startCountdown.
	 */
	private int countdownSeconds = 60;

	private AnimationActivity activity;
	/**
	 * Login origin reported as the login_re property with page-view and login-success events;
	 * stays 0 when the no-argument constructor is used.
	 */
	private int loginSource;

	private EditText phoneEdit;
	private EditText codeEdit;

	private View wxLoginView;
	private View hwLoginView;
	private View loginButton;
	private ImageView clearPhoneButton;
	private TextView clauseText;

	/**
	 * 用户登录的请求
	 */
	private UserLoginRequest loginRequest;
	private UserSendSmsRequest sendCodeRequest;

	/**
	 * Leaves activity null; onViewCreated then takes it from getActivity().
	 */
	public SmsLoginFragment() {
	}

	public SmsLoginFragment(AnimationActivity activity, int loginrs) {
		this.activity = activity;
		loginSource = loginrs;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.sms_fragment_login, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Covers the no-argument constructor, as every later call needs a non-null activity.
		if (activity == null) {
			activity = (AnimationActivity) getActivity();
		}
		loginButton = view.findViewById(R.id.loginbtn);
		loginButton.setOnClickListener(this);

		phoneEdit = (EditText) view.findViewById(R.id.caller_edit);
		phoneEdit.addTextChangedListener(inputWatcher);

		codeEdit = (EditText) view.findViewById(R.id.smscode_edit);
		codeEdit.addTextChangedListener(inputWatcher);

		wxLoginView = view.findViewById(R.id.ll_wxlogin);
		wxLoginView.setOnClickListener(this);

		// The Huawei button is wired and shown only for this exact channel value, so hwLoginView
		// stays null on other channels.
		if ("10010036".equals(AppConfig.channel)) {
			hwLoginView = view.findViewById(R.id.ll_hwlogin);
			hwLoginView.setOnClickListener(this);
			hwLoginView.setVisibility(View.VISIBLE);
		}

		sendSmsCodeView = (TextView) view.findViewById(R.id.sendsmscode);
		sendSmsCodeView.setOnClickListener(this);
		clearPhoneButton = (ImageView) view.findViewById(R.id.clear_phone);
		clearPhoneButton.setOnClickListener(this);
		clauseText = (TextView) view.findViewById(R.id.clause);
		setupClauseText();
		clauseText.setOnClickListener(this);

		// Logs the page view with the login source; onDestroy logs the matching page end.
		HashMap<String, String> properties = new HashMap<String, String>(5);
		properties.put("login_re", String.valueOf(loginSource));
		SunflowerHelper.logEvent(activity, "0900000_06", properties);
	}

	/**
	 * Only the bracketed agreement title is coloured. For a 3-character app name, the prefix has
	 * 2+3+5 = 10 characters and the title has 9, so the span covers indices 10 to 19.
	 */
	private void setupClauseText() {
		String appName = activity.getString(R.string.app_name);
		String prefixStr = String.format("登录%s表示你同意", appName);
		String storeStr = String.format("《%s服务协议》", appName);
		String fixedStr = prefixStr + storeStr;
		SpannableString spannableString = new SpannableString(fixedStr);
		spannableString.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.client_color)), prefixStr.length(),
				fixedStr.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		clauseText.setText(spannableString);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.clear_phone:
			phoneEdit.setText("");
			break;
		case R.id.sendsmscode:
			onSendSmsCodeClick();
			break;
		case R.id.loginbtn:
			onLoginClick();
			break;
		case R.id.clause:
			openUserProtocol();
			break;
		case R.id.ll_wxlogin:
			requestWechatAuth();
			SunflowerHelper.logEvent(activity, "0900004_01");
			break;
		case R.id.ll_hwlogin:
			loginByHuawei();
			break;
		default:
			break;
		}
	}

	/**
	 * getPhoneInput has already shown a toast when it returns null, so an invalid number just ends
	 * here.
	 */
	private void onSendSmsCodeClick() {
		String phoneNum = getPhoneInput();
		if (phoneNum != null) {
			sendSmsCode(phoneNum);
			trackSendSmsCode(phoneNum);
		}
	}

	public void trackSendSmsCode(String phoneNum) {
		SunflowerHelper.logEvent(activity, "0901001_01");
	}

	/**
	 * Both checks return early after their helper has shown the error toast; the request starts
	 * only when phone and code are both present.
	 */
	private void onLoginClick() {
		String phoneNum = getPhoneInput();
		if (StringUtil.isBlank(phoneNum)) return;

		String code = tryLazyLoad();
		if (StringUtil.isBlank(code)) return;

		loginBySms(phoneNum, code);
		SunflowerHelper.logEvent(activity, "0901002_01");
	}

	private void sendSmsCode(String phoneNum) {
		// Cancels any SMS request still in flight so that only the newest request's callback
		// matters.
		cancelSmsCodeRequest();
		sendCodeRequest = new UserSendSmsRequest(sendSmsCallback, phoneNum, loginType);
		sendCodeRequest.start(activity);
		// The countdown starts only after sendSmsCallback sees success, not at this point.
		showLoadingDialog(true, -1, INDEX_REQ_SNSCODE);
	}

	private void cancelSmsCodeRequest() {
		if (sendCodeRequest != null) {
			sendCodeRequest.cancelRequest();
			sendCodeRequest = null;
		}
	}

	private void loginBySms(String phone, String code) {
		cancelLoginRequest();

		// The empty third argument sends no password, so the code alone authenticates the login.
		loginRequest = new UserLoginRequest(loginCallback, phone, "", code);
		loginRequest.start(activity);
		showLoadingDialog(true, -1, INDEX_REQ_USER_LOGIN);
	}

	private void cancelLoginRequest() {
		if (loginRequest != null) {
			loginRequest.cancelRequest();
			loginRequest = null;
		}
	}

	/**
	 * Runs from WxAuthReceiver after wxCode has been set; wxLoginCallback continues the flow.
	 */
	private void loginByWechat() {
		cancelWechatLoginRequest();

		mWxLoginRequest = new WxLoginRequest(wxLoginCallback, wxCode);
		mWxLoginRequest.start(activity);
		showLoadingDialog(true, -1, INDEX_WX_USER_LOGIN);
	}

	private void cancelWechatLoginRequest() {
		if (mWxLoginRequest != null) {
			mWxLoginRequest.cancelRequest();
			mWxLoginRequest = null;
		}
	}

	/**
	 * The Huawei result comes back asynchronously through the SignInHandler. A valid ID then
	 * starts a HuaweiLoginRequest under the INDEX_HW_USER_LOGIN dialog.
	 */
	private void loginByHuawei() {
		HMSAgent.Hwid.signIn(true, new SignInHandler() {
			@Override
			public void onResult(int retCode, SignInHuaweiId signInHuaweiId) {
				handleSignInResult(retCode, signInHuaweiId);
			}

			public void handleSignInResult(int retCode, SignInHuaweiId signInHuaweiId) {
				// A non-zero code or a null ID counts as failure, and the code is shown in the
				// toast.
				if (retCode != 0 || signInHuaweiId == null) {
					Toast.makeText(getContext(), "华为登陆失败：" + retCode, Toast.LENGTH_LONG).show();
				} else {
					HuaweiLoginRequest huaweiLoginRequest = new HuaweiLoginRequest(
							signInHuaweiId.getUnionId(),
							signInHuaweiId.getOpenId(),
							signInHuaweiId.getDisplayName(),
							signInHuaweiId.getPhotoUrl(),
							hwLoginCallback = new RequestListener() {
								@Override
								public void onResponse(Response response, int actionId) {
									// hwLoginCallback is reassigned for each sign-in and set to
									// null when the dialog is cancelled, so a late reply from an
									// older or cancelled request is ignored here.
									if (hwLoginCallback != this) {
										return;
									}
									dismissLoadingDialog();
									// Actions 1 and 2 are network failures, and a response of
									// another type is treated the same way. Action 2 shows the
									// timeout text and all other cases show the retry-later text.
									if (actionId == 1 || actionId == 2 || !(response instanceof HuaweiLoginRequest.HuaweiLoginResult)) {
										showToastResId(actionId == 2 ? R.string.network_timeout : R.string.network_exception_retry_later);
										return;
									}
									HuaweiLoginRequest.HuaweiLoginResult result = (HuaweiLoginRequest.HuaweiLoginResult) response;
									if (result.userInfo != null) {
										onLoginSuccess(result.userInfo);
									} else {
										showToast(result.getMessage());
									}
								}
							}
					);
					huaweiLoginRequest.start(activity);
					showLoadingDialog(true, -1, INDEX_HW_USER_LOGIN);
				}
			}
		});
	}

	/**
	 * Second WeChat step, run after WxLoginRequest succeeds; the loader polls with the same wxCode
	 * and reports to wxUserInfoCallback.
	 */
	private void fetchWechatUserInfo() {
		cancelWechatUserInfoRequest();

		mWxLoader = new WxInfoLoader(wxCode);
		mWxLoader.start(activity, wxUserInfoCallback);
	}

	private void cancelWechatUserInfoRequest() {
		if (mWxLoader != null) {
			mWxLoader.stop();
			mWxLoader = null;
		}
	}

	/**
	 * Accepts exactly 11 characters after trimming; a 10- or 12-character entry returns null after
	 * a toast.
	 */
	private String getPhoneInput() {
		String phone = phoneEdit.getText().toString().trim();
		if (phone == null || phone.length() != 11) {
			phone = null;
			showToastResId(R.string.please_input_correct_phonenum);
		}
		return phone;
	}

	/**
	 * Returns the trimmed SMS code, or null after a toast when it is blank.
	 */
	protected String tryLazyLoad() {
		String code = codeEdit.getText().toString().trim();
		if (StringUtil.isBlank(code)) {
			code = null;
			showToastResId(R.string.please_input_correct_randomcode);
		}
		return code;
	}

	/**
	 * Common end point of all three login paths. It saves the user, binds analytics, and starts
	 * the background refreshes. It then closes the host activity with RESULT_OK.
	 */
	private void onLoginSuccess(UserInfo userinfo) {
		UserManager.getInstance().saveUserInfo(activity, userinfo);
		bindAnalyticsUser(userinfo);
		UVoiceService.startRequestUserExtInfo(activity);
		UVoiceService.startQryVideoSynth(activity);
		UVoiceService.startQryAudioSynth(activity);
		UVoiceService.startUpdateVirtualSpeakers(activity);
		activity.setResult(Activity.RESULT_OK);
		activity.finish();
	}

	/**
	 * 关联统计平台的用户
	 */
	private void bindAnalyticsUser(UserInfo userinfo) {
		// Copies id, phone, type and nickname from the logged-in user into the analytics user
		// record, then flushes.
		UserEntity ue = new UserEntity();
		ue.setuId(userinfo.id);
		ue.setUNumber(userinfo.phone);
		ue.setUtype(String.valueOf(userinfo.u_type));
		ue.setuName(userinfo.nickname);
		FlowerCollector.bindUser(activity.getApplicationContext(), FlowerCollector.UserState.Login, ue);
		FlowerCollector.flush(activity.getApplicationContext());
	}

	/**
	 * Only one receiver is kept: each new authorization request unregisters the previous one, and
	 * onDestroy unregisters the last one.
	 */
	private WxAuthReceiver wxAuthReceiver;
	private void requestWechatAuth() {
		String appId = activity.getResources().getString(R.string.share_WEIXIN_APP_ID);
		IWXAPI wxApi = WXAPIFactory.createWXAPI(activity, appId, true);
		wxApi.registerApp(appId);
		// The WeChat client must be installed and must report an API level of at least the
		// constant checked below; otherwise only a toast is shown.
		if (!wxApi.isWXAppInstalled()) {
			ToastUtil.showToast(activity, activity.getString(R.string.share_weixin_uninstall));
		} else if (wxApi.getWXAppSupportAPI() < 0x22000001) {
			ToastUtil.showToast(activity, activity.getString(R.string.share_weixin_version_limit));
		} else {
			// send oauth request
			final SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = "wechat_sdk_demo";
			wxApi.sendReq(req);
			// The receiver is registered after sendReq; the auth result arrives later as a local
			// wx_authorize broadcast.
			if (wxAuthReceiver != null) {
				LocalBroadcastManager.getInstance(activity).unregisterReceiver(wxAuthReceiver);
			}
			wxAuthReceiver = new WxAuthReceiver();
			IntentFilter filter = new IntentFilter("wx_authorize");
			LocalBroadcastManager.getInstance(activity).registerReceiver(wxAuthReceiver, filter);
		}
	}

	/**
	 * Stores the wx_code extra in wxCode and starts the WeChat login only when the code is not
	 * blank.
	 */
	private class WxAuthReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				wxCode = intent.getStringExtra("wx_code");
				if (StringUtil.isNotBlank(wxCode)) {
					loginByWechat();
				}
			}
		}
	}

	private void openUserProtocol() {
		AppBaseConfigResult config = CacheManager.getAppBaseConfig();
		String defaultUrl = activity.getString(R.string.protocol_url);
		// Uses the agreement URL from the cached app config when it is present and non-blank,
		// otherwise the URL from resources.
		String url = config != null && StringUtil.isNotBlank(config.agreement_url) ? config.agreement_url : defaultUrl;
		Intent requestIntent = new Intent(activity, CommonH5Activity.class);
		requestIntent.putExtra("link_url", H5UrlHelper.buildUrl(url, activity));
		requestIntent.putExtra("title", activity.getString(R.string.user_protocol));
		activity.startActivityWithAnim(requestIntent);
	}

	/**
	 * Clears the code field, locks the resend button, and ticks once per second starting at once.
	 * The first tick shows 60s; the 61st tick finds 0 and calls resetCountdown.
	 */
	private void startCountdown() {
		codeEdit.setText("");
		sendSmsCodeView.setClickable(false);
		countdownSeconds = 60;
		countdownTimer = new Timer();
		countdownTask = new TimerTask() {
			@Override
			public void run() {
				onCountdownTick();
			}
		};
		countdownTimer.schedule(countdownTask, 0, 1000);
	}

	/**
	 * Makes the button clickable again and stops the timer; it also runs when sending the code
	 * fails.
	 */
	private void resetCountdown() {
		sendSmsCodeView.setText("重新获取");
		sendSmsCodeView.setClickable(true);
		if (countdownTask != null) {
			countdownTask.cancel();
		}
		if (countdownTimer != null) {
			countdownTimer.cancel();
		}
	}
	private void onCountdownTick() {
		countdownHandler.post(new Runnable() {
			@Override
			public void run() {
				// Decrements only after the text is shown, so the button reads 60s down to 1s
				// before resetting.
				if (countdownSeconds > 0) {
					sendSmsCodeView.setText(String.format("%ss", String.valueOf(countdownSeconds)));
					countdownSeconds--;
				} else if (countdownSeconds == 0) {
					resetCountdown();
				}
			}
		});
	}

	/**
	 * Tags passed to showLoadingDialog and read back through getResultCode in onCancel to pick
	 * which request to cancel.
	 */
	private static final int INDEX_WX_USER_LOGIN = 1;
	private static final int INDEX_REQ_USER_LOGIN = 0;
	private static final int INDEX_REQ_SNSCODE = 2;
	private static final int INDEX_HW_USER_LOGIN = 3;

	/**
	 * Set for each Huawei login; it acts as the token that the callback compares against itself.
	 */
	private RequestListener hwLoginCallback;

	private RequestListener loginCallback = new RequestListener() {
		@Override
		public void onResponse(Response response, int action) {
			dismissLoadingDialog();
			// Action 1 is a network exception and action 2 a timeout, and both are reported as
			// error type 2. Any other action is cast to User_loginResult, and a server rejection
			// is reported as type 1 with its status.
			if (action == 1) {
				String errMsg = UVoiceApplication.getInstance().getString(R.string.network_exception_retry_later);
				showToast(errMsg);
				SunflowerHelper.reportError(activity, "0900005_09", "", "2", errMsg);
			} else if (action == 2) {
				String errMsg = UVoiceApplication.getInstance().getString(R.string.network_timeout);
				showToast(errMsg);
				SunflowerHelper.reportError(activity, "0900005_09", "", "2", errMsg);
			} else {
				User_loginResult result = (User_loginResult) response;
				if (result.requestSuccess()) {
					HashMap<String, String> properties = new HashMap<String, String>(5);
					properties.put("login_re", String.valueOf(loginSource));
					SunflowerHelper.logEvent(activity, "0900005_08", properties);
					onLoginSuccess(result.userInfo);
				} else {
					showToast(result.getMessage());
					SunflowerHelper.reportError(activity, "0900005_09", result.status, "1", result.getMessage());
				}
			}
		}
	};

	private WxLoginRequest mWxLoginRequest;
	private WxInfoLoader mWxLoader;
	/**
	 * WeChat auth code from the broadcast, used by both the login request and the user-info
	 * loader.
	 */
	private String wxCode;

	private RequestListener wxLoginCallback = new RequestListener() {
		@Override
		public void onResponse(Response result, int action) {
			// On success the dialog is left showing, because the polling loader that follows
			// dismisses it when it finishes.
			if (action == 1 || action == 2) {
				dismissLoadingDialog();
			}
			if (action == 1) {
				String errMsg = UVoiceApplication.getInstance().getString(R.string.network_exception_retry_later);
				showToast(errMsg);
				SunflowerHelper.reportError(activity, "0900005_09", "", "2", errMsg);
			} else if (action == 2) {
				String errMsg = UVoiceApplication.getInstance().getString(R.string.network_timeout);
				showToast(errMsg);
				SunflowerHelper.reportError(activity, "0900005_09", "", "2", errMsg);
			} else {
				fetchWechatUserInfo();
			}
		}
	};

	/**
	 * Every terminal callback dismisses the dialog and stops the loader. Only onFinished with a
	 * successful response logs the user in, and onSuccess and onFailed report a network error and
	 * a timeout respectively.
	 */
	private PollingTask.Listener wxUserInfoCallback = new PollingTask.Listener() {
		@Override
		public void onSuccess(PollingTask task) {
			dismissLoadingDialog();
			cancelWechatUserInfoRequest();

			String errMsg = UVoiceApplication.getInstance().getString(R.string.network_exception_retry_later);
			showToast(errMsg);
			SunflowerHelper.reportError(activity, "0900005_09", "", "2", errMsg);
		}

		@Override
		public void onStepCompleted(int pendingTime, int totalTime, PollingTask task) {

		}

		@Override
		public void onDelayChanged(int timeRemaining, long timePassed, PollingTask task) {

		}

		@Override
		public void onFailed(BaseResponse response, PollingTask task) {
			dismissLoadingDialog();
			cancelWechatUserInfoRequest();

			String errMsg = UVoiceApplication.getInstance().getString(R.string.network_timeout);
			showToast(errMsg);
			SunflowerHelper.reportError(activity, "0900005_09", "", "2", errMsg);
		}

		@Override
		public void onFinished(BaseResponse response, PollingTask task) {
			dismissLoadingDialog();
			cancelWechatUserInfoRequest();

			// The response is cast to User_loginResult before the success check, so the loader
			// must return that type.
			User_loginResult result = (User_loginResult) response;
			if (response.requestSuccess()) {
				onLoginSuccess(result.userInfo);
				HashMap<String, String> properties = new HashMap<String, String>(5);
				properties.put("login_re", String.valueOf(loginSource));
				SunflowerHelper.logEvent(activity, "0900005_08", properties);
			} else {
				showToast(response.getMessage());
				SunflowerHelper.reportError(activity, "0900005_09", response.status, "1", response.getMessage());
			}
		}
	};

	/**
	 * A successful send starts the countdown. A server-side failure shows the message and
	 * re-enables the button.
	 */
	private RequestListener sendSmsCallback = new RequestListener() {
		@Override
		public void onResponse(Response response, int action) {
			dismissLoadingDialog();

			if (action == 1) {
				showToastResId(R.string.network_exception_retry_later);
			} else if (action == 2) {
				showToastResId(R.string.network_timeout);
			} else {
				BaseResponse result = (BaseResponse) response;
				if (result.requestSuccess()) {
					showToastResId(R.string.sendsmscode_success);
					startCountdown();
				} else {
					showToast(result.getMessage());
					resetCountdown();
				}
			}
		}
	};

	/**
	 * Runs on edits to both fields. The clear button shows only while the phone field has text,
	 * and login is enabled only when both fields are non-empty.
	 */
	private TextWatcher inputWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			//手机号清空按钮更新
			if (!phoneEdit.getText().toString().isEmpty()) {
				clearPhoneButton.setVisibility(View.VISIBLE);
			} else {
				clearPhoneButton.setVisibility(View.GONE);
			}

			//登录按钮状态更新
			if (!phoneEdit.getText().toString().isEmpty() && !codeEdit.getText().toString().isEmpty()) {
				loginButton.setEnabled(true);
			} else {
				loginButton.setEnabled(false);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * The cast assumes every dialog cancelled here is a LoadingDialog. An SMS-code dialog falls to
	 * the default case, which cancels nothing.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		LoadingDialog ld = (LoadingDialog) dialog;
		switch (ld.getResultCode()) {
			case INDEX_REQ_USER_LOGIN:
				cancelLoginRequest();
				break;
			case INDEX_WX_USER_LOGIN:
				cancelWechatLoginRequest();
				break;
			case INDEX_HW_USER_LOGIN:
				// Dropping the token makes the Huawei response listener ignore a reply that
				// arrives later.
				hwLoginCallback = null;
				break;
			default:
				break;
		}
	}

	@Override
	public void onTimeout(LoadingDialog loadingDialog, int action) {
	}

	/**
	 * Stops the WeChat loader, the countdown timer and any posted ticks, and unregisters the auth
	 * receiver, so none of them touch the views after destruction.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		cancelWechatUserInfoRequest();
		if (countdownTimer != null) {
			countdownTimer.cancel();
		}
		countdownHandler.removeCallbacksAndMessages(null);

		if (wxAuthReceiver != null) {
			LocalBroadcastManager.getInstance(activity).unregisterReceiver(wxAuthReceiver);
		}

		SunflowerHelper.onPageEnd(activity, "0900000_07", "0900000_06");
	}

}
