/*
 * Shows a generated video order with its coin, Alipay and WeChat amounts and the user's coin
 * balance. Choosing a method dismisses the dialog and passes a pay type code to the listener,
 * except that coins with too small a balance open the recharge screen instead. The host must
 * forward onActivityResult so the balance and the recharge button refresh after returning.
 */
package com.iflytek.uvoice.create.video;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.iflytek.addubbing.R;
import com.iflytek.common.util.NumberParser;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.controlview.dialog.BaseDialog;
import com.iflytek.domain.bean.PayDiscount;
import com.iflytek.domain.user.UserManager;
import com.iflytek.uvoice.create.pay.PayOrderPlatformFragment;
import com.iflytek.uvoice.http.result.pay.Pay_order_genResult;
import com.iflytek.uvoice.user.MatrixRechargeActivity;
import com.iflytek.uvoice.user.PayTypeSelector;

/**
 * 视频订单的支付方式选择：声币（余额不足时去充值）、支付宝、微信。选中后交给PayListener：
 * "1"声币，"2"支付宝，"3"微信
 */
public class PayDialog extends BaseDialog implements View.OnClickListener {

	/**
	 * Request code that onActivityResult matches to recognise the recharge screen's result.
	 */
	private static final int REQUEST_RECHARGE = 7;

	private AnimationActivity activity;
	private Pay_order_genResult order;
	private PayTypeSelector.PayListener listener;

	private View coinsView;
	private View rechargeView;
	private TextView balanceText;

	public PayDialog(AnimationActivity activity, Pay_order_genResult order, PayTypeSelector.PayListener listener) {
		super(activity);
		this.activity = activity;
		this.order = order;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_pay_dialog);
		((TextView) findViewById(R.id.order_name)).setText(order.payOrder.order_name);
		setAmount(R.id.shengbi_amount, order.getShengbiDiscount(), "%s声币");
		setAmount(R.id.alipay_amount, order.getAlipayDiscount(), "%s元");
		setAmount(R.id.weixin_amount, order.getWxDiscount(), "%s元");
		coinsView = findViewById(R.id.pay_shengbi);
		rechargeView = findViewById(R.id.rechargebtn);
		balanceText = (TextView) findViewById(R.id.shengbibalance);
		View weixinView = findViewById(R.id.pay_weixin);
		// The WeChat row is hidden when WeChat pay is not supported, so it cannot be clicked.
		weixinView.setVisibility(PayOrderPlatformFragment.isWxPaySupported(activity) ? View.VISIBLE : View.GONE);
		coinsView.setOnClickListener(this);
		rechargeView.setOnClickListener(this);
		findViewById(R.id.pay_alipay).setOnClickListener(this);
		weixinView.setOnClickListener(this);
		findViewById(R.id.cancel).setOnClickListener(this);
		refreshBalance();
	}

	private void setAmount(int id, PayDiscount discount, String format) {
		TextView view = (TextView) findViewById(id);
		// A missing discount leaves the layout's default text in place.
		if (discount != null) {
			view.setText(String.format(format, discount.getPay_amount()));
		}
	}

	private boolean isBalanceInsufficient() {
		PayDiscount discount = order.getShengbiDiscount();
		UserManager userManager = UserManager.getInstance();
		// False when there is no coin discount or no user info; e.g. pay_amount "30" with 20 coins
		// gives 30 > 20, so true.
		return discount != null && userManager.userInfo != null
				&& NumberParser.parseInt(discount.pay_amount) > userManager.userInfo.coins;
	}

	private void refreshBalance() {
		balanceText.setText(String.format("余额 %s声币", UserManager.getInstance().getCoins()));
		// The recharge button shows only while the balance is short of the coin amount.
		rechargeView.setVisibility(isBalanceInsufficient() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.cancel) {
			dismiss();
		} else if (id == R.id.rechargebtn || (id == R.id.pay_shengbi && isBalanceInsufficient())) {
			Intent intent = new Intent(activity, MatrixRechargeActivity.class);
			intent.putExtra("forconsumption", true);
			activity.startActivityWithAnim(intent, REQUEST_RECHARGE, R.anim.push_left_in, R.anim.push_right_out);
		} else if (id == R.id.pay_shengbi) {
			select("1");
		} else if (id == R.id.pay_alipay) {
			select("2");
		} else if (id == R.id.pay_weixin) {
			select("3");
		}
	}

	private void select(String payType) {
		dismiss();
		if (listener != null) {
			listener.onPayTypeSelected(payType);
		}
	}

	/** 充值返回后刷新余额 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Refreshes only while the dialog is still shown and only for a successful recharge
		// result.
		if (requestCode == REQUEST_RECHARGE && resultCode == Activity.RESULT_OK && isShowing()) {
			refreshBalance();
		}
	}
}
