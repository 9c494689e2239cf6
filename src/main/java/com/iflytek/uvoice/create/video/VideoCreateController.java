/*
 * Shows a dialog that lets the user choose between paying the real amount now or saving the work
 * and paying the discount amount. The user's choice goes back through
 * VideoCreateControllerListener. Both button labels come from the given VideoPrice when the dialog
 * is created. A click on either button or on cancel closes the dialog first; only the two pay
 * buttons call the listener.
 */
package com.iflytek.uvoice.create.video;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.iflytek.addubbing.R;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.controlview.dialog.BaseDialog;
import com.iflytek.domain.bean.PayOrder;
import com.iflytek.domain.bean.VideoPrice;

/**
 * 付费视频的制作方式选择：立即付费（马上合成），或保存付费（空闲时合成，按优惠价）
 */
public class VideoCreateController extends BaseDialog implements View.OnClickListener {

	public interface VideoCreateControllerListener {
		void onSelectNow();

		void onSelectIdle();
	}

	/**
	 * Read only in onCreate, so it must be non-null by the time the dialog is first shown.
	 */
	private VideoPrice price;
	private VideoCreateControllerListener listener;

	public VideoCreateController(AnimationActivity activity, VideoPrice price, VideoCreateControllerListener listener) {
		super(activity);
		this.price = price;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_pay_mode_dialog);
		TextView nowButton = (TextView) findViewById(R.id.pay_now);
		TextView idleButton = (TextView) findViewById(R.id.pay_idle);
		// PayOrder.getYuan turns real_amount into the yuan text that is placed into the
		// video_pay_now string, and discount_amount does the same for the idle button.
		nowButton.setText(getContext().getString(R.string.video_pay_now, PayOrder.getYuan(price.real_amount)));
		idleButton.setText(getContext().getString(R.string.video_pay_idle, PayOrder.getYuan(price.discount_amount)));
		nowButton.setOnClickListener(this);
		idleButton.setOnClickListener(this);
		findViewById(R.id.cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Dismissing before dispatch means the dialog is already closed when the listener runs;
		// the cancel view reaches only this line and the null check.
		dismiss();
		if (listener == null) {
			return;
		}
		if (v.getId() == R.id.pay_now) {
			listener.onSelectNow();
		} else if (v.getId() == R.id.pay_idle) {
			listener.onSelectIdle();
		}
	}
}
