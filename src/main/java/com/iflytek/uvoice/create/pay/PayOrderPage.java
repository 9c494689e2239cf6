/*
 * Shows an order's payment summary and hands platform choice and the pay action to an embedded
 * PayOrderPlatformFragment, which reports back through the PayPlatformListener callbacks. One
 * constructor takes a freshly generated order (payOrderResult), the other a delayed order being
 * resumed (orderDetail), and nearly every method branches on which one is non-null. createView
 * inflates the layout, attaches the fragment and fills the order fields. onPlatformSelected
 * relabels the confirm button for the chosen platform. onPayFinished sets the paid flag that the
 * back key, result intent and feedback logging read, may start a draft request and a background
 * sync, and then opens the works list.
 */
package com.iflytek.uvoice.create.pay;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.addubbing.R;
import com.iflytek.common.util.StringUtil;
import com.iflytek.commonactivity.ActivityDelegate;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.controlview.dialog.ConfirmDialog;
import com.iflytek.controlview.dialog.LoadingDialog;
import com.iflytek.domain.bean.AdvancedParams;
import com.iflytek.domain.bean.BgMusic;
import com.iflytek.domain.bean.Label;
import com.iflytek.domain.bean.PayDiscount;
import com.iflytek.domain.bean.PayOrder;
import com.iflytek.domain.bean.PayOrderSpeaker;
import com.iflytek.domain.bean.Scene;
import com.iflytek.domain.bean.SynthInfo;
import com.iflytek.domain.user.UserManager;
import com.iflytek.uvoice.helper.SunflowerHelper;
import com.iflytek.uvoice.helper.WorkDataHelper;
import com.iflytek.uvoice.http.recharge.DelayPayOrderDetailRequest;
import com.iflytek.uvoice.http.request2.UserDraftsDelRequest;
import com.iflytek.uvoice.http.result.Speaker_price_listResult;
import com.iflytek.uvoice.http.result.pay.Pay_order_genResult;
import com.iflytek.uvoice.res.CommonH5Activity;
import com.iflytek.uvoice.res.HometabActivity;
import com.iflytek.uvoice.user.MatrixMyWorksActivity;
import com.iflytek.uvoice.web.H5UrlHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Delegate of an AnimationActivity; activity is the host used for resources, dialogs, navigation
 * and finishing.
 */
public class PayOrderPage extends ActivityDelegate implements PayOrderPlatformFragment.PayPlatformListener {

	private TextView orderNoText, orderNameText, orderTimeText, wordCountText;
	private TextView discountAmountText,discountAmountBottomText, realAmountText, realAmountBottomText;
	private TextView header1Text, header2Text, header3Text;

	private View anchorLayout;
	private SimpleDraweeView anchorIcon;
	private TextView anchorNameText;

	/**
	 * Last platform code from onPlatformSelected, null until one is chosen; the confirm click
	 * compares it against "1".
	 */
	private String payType;
	private Pay_order_genResult payOrderResult;
	/**
	 * Set only by the delayed-order constructor; a non-null value marks the resumed-payment flow
	 * for logging and data binding.
	 */
	private DelayPayOrderDetailRequest.DelayPayOrderDetailResult orderDetail;
	private PayOrderPlatformFragment platformFragment;
	private View container;
	private Label speakerLabel;
	private Speaker_price_listResult priceResult;
	private String workId;
	private BgMusic bgMusic;
	private AdvancedParams advancedParams;
	/**
	 * Key from the normal constructor; onPayFinished acts on it only when it is non-null,
	 * non-empty and not "-1".
	 */
	private String lookupKey;
	private WorkDataHelper workHelper;
	private SynthInfo synthInfo;

	/**
	 * Runs SaveWorkTask so that syncing a work record stays off the UI thread.
	 */
	private ExecutorService executor = Executors.newCachedThreadPool();
	/**
	 * Read from the host intent only in the normal constructor, so it stays null for delayed
	 * orders.
	 */
	private Scene scene;

	/**
	 * 延迟支付订单构造函数
	 */
	public PayOrderPage(AnimationActivity context, DelayPayOrderDetailRequest.DelayPayOrderDetailResult result) {
		super(context);
		// Leaves payOrderResult, workId and the other creation inputs null, so later code reads
		// order data from orderDetail instead.
		this.orderDetail = result;
	}

	/**
	 * 正常支付订单构造函数
	 */
	public PayOrderPage(AnimationActivity context, Pay_order_genResult payOrderResult, String workId, Label speakerLabel,
			Speaker_price_listResult priceResult, SynthInfo synthInfo,
			AdvancedParams advancedParams, BgMusic bgMusic, String qrykey) {
		super(context);
		this.payOrderResult = payOrderResult;
		this.workId = workId;
		this.speakerLabel = speakerLabel;
		this.priceResult = priceResult;
		this.synthInfo = synthInfo;
		this.advancedParams = advancedParams;
		this.bgMusic = bgMusic;

		Intent inIntent = context.getIntent();
		scene = (Scene) inIntent.getSerializableExtra(Scene.KEY);

		lookupKey = qrykey;

	}

	@Override
	protected void onViewAttached() {
		super.onViewAttached();
		// Created here rather than in a constructor, and onPayFinished depends on it to look up
		// local work ids.
		workHelper = new WorkDataHelper(this.activity);
		
		// 埋点
		if (orderDetail == null) {
			SunflowerHelper.logEvent(activity, "1000001_06");
		} else {
			// 记录进入继续支付页面
			SunflowerHelper.logEvent(activity, "2101001_05");
		}
	}

	@Override
	public void onDestroyed() {
		super.onDestroyed();
		
		// Page-end timing is logged only for the fresh-order flow, matching the start event from
		// onViewAttached.
		if(orderDetail==null)
			SunflowerHelper.onPageEnd(activity, "1000001_07", "1000001_06");// 埋点
	}

	// 返回title值
	@Override
	public CharSequence getTitle() {
		return "支付订单";
	}

	@Override
	protected View createView() {

		// 加载页面
		View submitView = LayoutInflater.from(activity).inflate(R.layout.payorder_layout, null);

		header1Text = (TextView) submitView.findViewById(R.id.header_text1);
		SpannableString orderTitle = new SpannableString("恭喜，作品制作完成");
		// Colours characters 0 to 2, the first two characters "恭喜", in the tip colour.
		orderTitle.setSpan(
				new ForegroundColorSpan(activity.getResources().getColor(R.color.pay_tips_color2)),
				0,
				2,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		header1Text.setText(orderTitle);

		header2Text = (TextView)submitView.findViewById(R.id.header_text2);
		header3Text = (TextView)submitView.findViewById(R.id.header_text3);
		orderNoText = (TextView) submitView.findViewById(R.id.order_no);
		orderNameText = (TextView) submitView.findViewById(R.id.order_name);
		discountAmountText = (TextView) submitView.findViewById(R.id.order_amount_sb);
		discountAmountBottomText = (TextView) submitView.findViewById(R.id.order_amount_sb_bottom);
		realAmountText = (TextView) submitView.findViewById(R.id.order_amount_real);
		realAmountBottomText = (TextView) submitView.findViewById(R.id.order_amount_real_bottom);

		anchorIcon = (SimpleDraweeView) submitView.findViewById(R.id.anchor_icon);
		anchorNameText = (TextView) submitView.findViewById(R.id.anchor_name);
		anchorLayout = submitView.findViewById(R.id.anchor_layout);

		wordCountText = (TextView) submitView.findViewById(R.id.order_text_count);

		orderTimeText = (TextView) submitView.findViewById(R.id.order_time);

		confirmButton = (TextView)submitView.findViewById(R.id.pay_confirmbtn);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Fresh orders log a single event; resumed orders log one for platform "1" and
				// another for every other platform.
				if (orderDetail == null) {
					SunflowerHelper.logEvent(activity, "2101001_07");
				} else if("1".equals(payType)){
					SunflowerHelper.logEvent(activity, orderDetail==null ? "2101001_01" : "2101001_10");
				} else {
					SunflowerHelper.logEvent(activity, orderDetail==null ? "2101001_02" : "2101001_11");
				}

				// 支付平台点击数
				SunflowerHelper.logEvent(activity, "FT05002");
				// The pay action itself is left to the platform fragment, which reports the result
				// back through onPayFinished.
				platformFragment.tryLazyLoad();
			}
		});

		container = submitView.findViewById(R.id.container);
		
		View v = submitView.findViewById(R.id.price_note);
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent inIntent = new Intent(activity, CommonH5Activity.class);
				String url = activity.getString(R.string.price_notes_url);
				// The raw URL is passed through H5UrlHelper.buildUrl before CommonH5Activity loads
				// it.
				url = H5UrlHelper.buildUrl(url, activity);
				inIntent.putExtra("link_url", url);
				inIntent.putExtra("title", "资费说明");
				activity.startActivity(inIntent);

				SunflowerHelper.logEvent(activity, "2101001_08");
			}
		});


		if (scene != null && payOrderResult.payOrder.scene_real_amount != 0) {
			String via_text = "";
			switch (payOrderResult.payOrder.works_type) {
			case 1:
				via_text = activity.getString(R.string.virtual_myworks);
				break;
			case 2:
				via_text = activity.getString(R.string.audio_book);
				break;
			case 3:
				via_text = activity.getString(R.string.anchor_tab_video);
				break;
			}
	    }

		// The fragment is added before bindOrderInfo runs; both depend on the views found above
		// already being assigned.
		addPlatformFragment();
		bindOrderInfo();

		return submitView;
	}

	private void addPlatformFragment() {
		// Kept in a field so that the fragment transaction uses the host activity's support
		// manager.
		fragmentManager = activity.getSupportFragmentManager();

		FragmentTransaction ft = fragmentManager.beginTransaction();
		platformFragment = new PayOrderPlatformFragment();
		platformFragment.setPayListener(this);

		Bundle bundle = new Bundle();
		// Exactly one of payorder_result and payorder_detail is non-null, depending on the
		// constructor, so the fragment can tell which flow it is serving.
		bundle.putSerializable("payorder_result", payOrderResult);
		bundle.putSerializable("payorder_detail", orderDetail);
		bundle.putSerializable("speakerlabel", speakerLabel);
		bundle.putSerializable("price", priceResult);
		bundle.putString("workid", workId);
		bundle.putSerializable("synthinfo", synthInfo);
		bundle.putSerializable("advanced_setup_params", advancedParams);
		bundle.putSerializable("bgmusic", bgMusic);
		platformFragment.setArguments(bundle);

		ft.add(R.id.container, platformFragment);
		// commitAllowingStateLoss lets the commit proceed even when the host has already saved its
		// state, instead of throwing.
		ft.commitAllowingStateLoss();
	}

	@Override
	public void onHostActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public boolean handleKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Only ACTION_DOWN is handled; if handleBackPress returns false, the key goes to the
			// default handling.
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				boolean result = handleBackPress();
				if (result) {
					return true;
				}
			}
			break;
		}
		return super.handleKeyDown(keyCode, event);
	}

	private boolean paid;

	/**
	 * Returns true when it has consumed the back press, either by finishing the activity or by
	 * showing the cancel dialog, and false only when no platform fragment exists.
	 */
	public boolean handleBackPress() {
		// 如果支付完成了，还点返回键，直接关闭当前页面
		if (paid) {
			activity.setResult(Activity.RESULT_OK);
			activity.finish();
			return true;
		}

		// 未在支付中时弹框确认是否取消支付
		if (platformFragment != null) {
			// While a payment is not in progress, the user must confirm leaving; during a payment
			// the page closes at once.
			if (!platformFragment.paying) {
				ConfirmDialog dialog = new ConfirmDialog(activity, "", "是否取消支付订单?", "继续支付", "取消支付",
						false);
				dialog.setCanceledOnTouchOutside(false);
				dialog.setListener(new ConfirmDialog.ConfirmListener() {

					@Override
					public void onCancelled() {
						// Any synthesized audio URL and background-music URL are returned to the
						// caller so the work is kept even though payment was abandoned.
						SynthInfo synthInfo = platformFragment.getSynthInfo(); // 合成的文音和地址
						if (synthInfo != null && StringUtil.isNotBlank(synthInfo.outputUrl)) {
							Intent it = new Intent();
							it.putExtra("url", synthInfo.outputUrl);
							it.putExtra("bgmusic_outputurl", synthInfo.bgMusicOutputUrl);
							activity.setResult(Activity.RESULT_OK, it);
						}
						// The activity finishes whether or not a synthesis result was available.
						activity.finish();

						// 日志
						SunflowerHelper.logEvent(activity, "2101001_06");

					}

					@Override
					public void onConfirmed() {
						// 日志
						SunflowerHelper.logEvent(activity, "2101001_05");

					}
				});
				dialog.show();
			} else {
				SynthInfo synthInfo = platformFragment.getSynthInfo();
				if (synthInfo != null && StringUtil.isNotBlank(synthInfo.outputUrl)) {
					Intent it = new Intent();
					it.putExtra("url", synthInfo.outputUrl);
					it.putExtra("bgmusic_outputurl", synthInfo.bgMusicOutputUrl);
					activity.setResult(Activity.RESULT_OK, it);
				}
				activity.finish();
			}
			return true;
		}

		return false;
	}

	@Override
	public Intent getResultIntent() {
		// A non-null intent is returned only after onPayFinished has set paid; until then the
		// delegate reports no result.
		if (paid) {
			return new Intent();
		}
		return null;
	}

	private TextView confirmButton;
	private FragmentManager fragmentManager;
	private UserDraftsDelRequest queryTask;

	/**
	 * Fills the order views from whichever source is present; payOrder must be set by one of the
	 * two branches before it is read further down.
	 */
	private void bindOrderInfo() {
		PayOrder payOrder = null;
		if (payOrderResult != null) {
			payOrder = payOrderResult.payOrder;
			
			// Only the first speaker is shown; with no speakers the whole anchor row is hidden.
			if(payOrderResult.speakersSize() > 0){
				PayOrderSpeaker pos = payOrderResult.getSpeaker(0);
				anchorIcon.setImageURI(pos.speaker_poster);
				anchorNameText.setText(pos.speaker_name);
				
			}else{
				anchorLayout.setVisibility(View.GONE);
			}

			// For a fresh order, the discounted amount fields show the pay amount from
			// getShengbiDiscount.
			discountAmountText.setText(payOrderResult.getShengbiDiscount().getPay_amount());
			discountAmountBottomText.setText(payOrderResult.getShengbiDiscount().getPay_amount());
			
			header1Text.setVisibility(View.VISIBLE);
			header2Text.setVisibility(View.VISIBLE);
			header3Text.setVisibility(View.GONE);
		} else if(orderDetail != null) {
			payOrder = orderDetail.payOrder;
			
			anchorIcon.setImageURI(orderDetail.speaker.img_url);
			anchorNameText.setText(orderDetail.speaker.speaker_name);
			
			// For a resumed order, the discount with source 3 fills these fields;
			// updateConfirmText maps pay type "1" to this same source.
			for (PayDiscount discount : orderDetail.payDiscounts) {
				if (discount.discount_source == 3) {
					discountAmountText.setText(discount.getPay_amount());
					discountAmountBottomText.setText(discount.getPay_amount());
					break;
				}
			}
			
			header1Text.setVisibility(View.GONE);
			header2Text.setVisibility(View.GONE);
			header3Text.setVisibility(View.VISIBLE);
		}

		//订单号
		orderNoText.setText(payOrder.order_no);
		
		//定单生成时间
		orderTimeText.setText(DateFormat.format("yyyy年MM月dd日 kk:mm", Long.parseLong(payOrder.create_at)));

		//字数
		wordCountText.setText(payOrder.total_words + "字");

		//金额等信息
		List<PayDiscount> discounts;
		if (orderDetail != null) {
			discounts = Arrays.asList(orderDetail.payDiscounts);
		} else {
			discounts = payOrderResult.payDiscounts;
		}
		// Starts with the first discount and keeps the one with the largest pay amount, skipping
		// entries whose source is 101 or 7. With amounts 9.90 (source 1), 12.00 (source 7) and
		// 10.50 (source 2), the result is 10.50. An excluded first entry can still win if no other
		// entry is larger, and an empty list fails at get(0).
		PayDiscount discount = discounts.get(0);
		for (PayDiscount d : discounts) {
			if ("10360004".equals("10010036")
					|| (d.discount_source != 101 && d.discount_source != 7)) {
				if (Double.parseDouble(d.getPay_amount()) > Double.parseDouble(discount.getPay_amount())) {
					discount = d;
				}
			}
		}

		String soundStr = " 声币 (" + discount.getPay_amount() + "元)";

		SpannableString amountSpan = new SpannableString(soundStr);
		// Colours characters 0 to 3, the leading space and "声币".
		amountSpan.setSpan(
				new ForegroundColorSpan(activity.getResources().getColor(R.color.color_e00505)),
				0, 3,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		realAmountText.setText(amountSpan);
		realAmountBottomText.setText(" 声币 (" + discount.getPay_amount() + "元)");

		//订单名称
		orderNameText.setText(payOrder.order_name);

	}

	@Override
	public void onPlatformSelected(String payType) {
		this.payType = payType;
		updateConfirmText(payType);
	}

	/**
	 * Converts the platform code into a discount source ("2"→1, "3"→2, "1"→3, "101"→101, anything
	 * else→0) and shows that discount's amount on the button. For example, "1" selects source 3
	 * and yields "确认支付X声币"; every other code is shown in 元.
	 */
	private void updateConfirmText(String payType) {
		int discountSource;
		switch (payType) {
		case "2":
			discountSource = 1;
			break;
		case "3":
			discountSource = 2;
			break;
		case "1":
			discountSource = 3;
			break;
		case "101":
			discountSource = 101;
			break;
		default:
			discountSource = 0;

		}

		PayDiscount d = null;
		if (payOrderResult != null) {
			// Fresh orders look the source up through getDiscount, while resumed orders scan
			// payDiscounts for the first matching discount_source.
			d = payOrderResult.getDiscount(discountSource);
		} else if (orderDetail != null) {
			for (PayDiscount cur : orderDetail.payDiscounts) {
				if (cur.discount_source == discountSource) {
					d = cur;
					break;
				}
			}
		}

		String text = String.format("确认支付%s元", d.getPay_amount());
		if ("1".equals(payType)) {
			text = String.format("确认支付%s声币", d.getPay_amount());
		}

		confirmButton.setText(text);
	}


	@Override
	public void onCancel(DialogInterface dialog) {
	}

	@Override
	public void onTimeout(LoadingDialog dialog, int requestResultCode) {
	}

	@Override
	public void onPayFinished(final String workid, final boolean queryKey, final boolean free) {
		// Set first so that the back key, getResultIntent and logPayFeedback all treat the order
		// as paid from this point on.
		paid = true;

		if (lookupKey != null && !lookupKey.isEmpty() && !lookupKey.equals("-1")) {
			// Starts a UserDraftsDelRequest for this key, and if the key maps to a local work id,
			// syncs that record in the background.
			startOrderQuery(lookupKey);
			long id = workHelper.findLocalId(lookupKey);
			if (id != -1) {
				executor.execute(new SaveWorkTask(id));
			}
		}


		// 统计支付数
		SunflowerHelper.logEvent(activity, orderDetail==null ? "2101001_03" : "2101001_13");
		
		
		// A free order stays on this page: the platform area is hidden, the original amount is
		// struck through, and the button becomes a link to the works list. A paid order leaves
		// right away.
		if (free) {
			header1Text.setVisibility(View.VISIBLE);
			header2Text.setVisibility(View.GONE);
			header3Text.setVisibility(View.GONE);
			
			confirmButton.setText("查看我的作品");
			container.setVisibility(View.GONE);
			// This path reads payOrderResult, which only the fresh-order constructor sets.
			discountAmountText.setText(payOrderResult.getShengbiDiscount().getPay_amount() + "声币 ");
			discountAmountBottomText.setText(payOrderResult.getShengbiDiscount().getPay_amount() + "声币 ");
			realAmountText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			realAmountText.setText(payOrderResult.payOrder.getSource_amount() + "声币");
			realAmountBottomText.setText(payOrderResult.payOrder.getSource_amount() + "声币");
			confirmButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openMyWorks(free, queryKey, workid);
				}

			});
			
		} else {
			openMyWorks(free, queryKey, workid);
		}
	}

	/**
	 * The home activity is started first with CLEAR_TOP and a switch-to-mine-tab extra, so the
	 * works list opens on top of it; this page then finishes.
	 */
	private void openMyWorks(final boolean free, final boolean queryKey, final String workid) {
		Intent intent = new Intent(activity, HometabActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("key_switch_tab_mine", true);
		activity.startActivity(intent);

		Intent inIntent = new Intent(activity, MatrixMyWorksActivity.class);
		inIntent.putExtra("anchor", activity.getIntent().getSerializableExtra("anchor"));
		inIntent.putExtra("from_type", 10);
		inIntent.putExtra("loc_video", 0);
		inIntent.putExtra("free", free);
		// key_work_id carries the id from construction, while work_id carries the id reported by
		// the payment callback.
		inIntent.putExtra("key_work_id", this.workId);

		if (scene != null) {
			inIntent.putExtra(Scene.KEY, scene);
		}
		inIntent.putExtra("qry_order_state", queryKey);
		inIntent.putExtra("work_id", workid);
		activity.startActivityWithAnim(inIntent);

		activity.finish();
	}

	/**
	 * Logs a different feedback event depending on whether payment has completed.
	 */
	public void logPayFeedback() {
		if (paid) {
			SunflowerHelper.logEvent(activity, "feedback_paysuccess");
		} else {
			SunflowerHelper.logEvent(activity, "feedback_paystart");
		}
	}

	/**
	 * Any earlier request is cancelled first, so at most one request is held in queryTask.
	 */
	private void startOrderQuery(String id) {
		stopOrderQuery();
		ArrayList<String> list = new ArrayList<String>(Arrays.asList(id));
		queryTask = new UserDraftsDelRequest(null, list);
		queryTask.start(activity);
	}

	private void stopOrderQuery() {
		if (queryTask != null) {
			queryTask.cancelRequest();
			queryTask = null;
		}
	}

	/**
	 * Non-static inner class, so it reaches saveWorkRecord and workHelper through the enclosing
	 * page.
	 */
	class SaveWorkTask implements Runnable {
		private long id;

		public SaveWorkTask(long id) {
			this.id = id;
		}

		@Override
		public void run() {
			saveWorkRecord(id);
		}
	}

	/**
	 * 登录状态下保存作品记录
	 */
	private void saveWorkRecord(long id) {
		// Runs on an executor thread; the sync is skipped when no user is logged in.
		if (UserManager.getInstance().isLoggedIn()) {
			workHelper.syncWork(id);
		}
	}
}
