/*
 * Dialog with a 0 to 100 seek bar for choosing a synthesis speed, plus static helpers that convert
 * between seek bar positions, the two speed ranges defined in SynthInfo and a display label. The
 * constructor turns the starting speed into a position, onCreate applies it, each move updates
 * progress, and releasing the thumb snaps it to the nearest quarter. Only cancelView reports
 * progress to the listener; closeView just dismisses.
 */
package com.iflytek.uvoice.create;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.iflytek.addubbing.R;
import com.iflytek.controlview.dialog.BaseDialog;
import com.iflytek.domain.bean.SynthInfo;
import com.iflytek.uvoice.helper.SunflowerHelper;

public class SpeedAdjustDialog extends BaseDialog implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
	private SeekBar seekBar;
	private SpeedAdjustListener listener;
	
	private int progress;
	/**
	 * Speed units per seek bar step: one hundredth of the selected range.
	 */
	private float stepSize;
	private View cancelView; 
	private View closeView;
	private TextView tickLabel1;
	private TextView tickLabel2;
	private TextView tickLabel3;
	private TextView tickLabel4;
	private TextView tickLabel5;
	private boolean useMscRange;
	
	public SpeedAdjustDialog(Context context, float initSpeed, boolean useMscRange, SpeedAdjustListener listener) {
		super(context);
		
		this.listener = listener;
		this.useMscRange = useMscRange;
		
		// In the MSC range, a speed at RATE_MSC_MIN gives position 0 and one at RATE_MSC_MAX gives
		// position 100.
		if(useMscRange) {
			stepSize = (SynthInfo.RATE_MSC_MAX - SynthInfo.RATE_MSC_MIN) / 100f;
			progress = (int) ((initSpeed - SynthInfo.RATE_MSC_MIN) / stepSize);
		} else {
			stepSize = (SynthInfo.RATE_500 - SynthInfo.RATE__500) / 100f;
			progress = (int) ((initSpeed + SynthInfo.RATE_500) / stepSize);
		}
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.dialog_speedadjust);
		
		cancelView = findViewById(R.id.txt_cancle);
		closeView = findViewById(R.id.btn_close);
		tickLabel1 = (TextView) findViewById(R.id.speed_tv1);
		tickLabel2 = (TextView) findViewById(R.id.speed_tv2);
		tickLabel3 = (TextView) findViewById(R.id.speed_tv3);
		tickLabel4 = (TextView) findViewById(R.id.speed_tv4);
		tickLabel5 = (TextView) findViewById(R.id.speed_tv5);
		
		closeView.setOnClickListener(this);
		cancelView.setOnClickListener(this);
		
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		seekBar.setOnSeekBarChangeListener(this);
		// Applying the stored position here triggers onProgressChanged, which writes the same
		// value back into progress.
		seekBar.setProgress(progress);
	}
	
	@Override
	public void onClick(View v) {
		// The listener receives the seek bar position (0 to 100), not a converted speed.
		if(v==cancelView){
			if(listener != null){
				//回调
				listener.onSpeedChanged(progress);
			}
			SunflowerHelper.logEvent(getContext(), "005015_01");
			dismiss();
		}else if(v==closeView){
			SunflowerHelper.logEvent(getContext(), "005015_01");
			dismiss();
		}
		
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Keeps progress in step with the bar, including the snapped value set in
		// onStopTrackingTouch; an event is logged on every change.
		this.progress = progress;
		SunflowerHelper.logEvent(getContext(), "005014_02");
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Snaps to the nearest of 0, 25, 50, 75 or 100: a release at 40 becomes 50, at 12 becomes
		// 0, and at 87 becomes 75 because 87 is below 87.5.
		int progress = seekBar.getProgress();
		
		if (progress < 12.5) {
			seekBar.setProgress(0);
		}
		if (progress >= 12.5 && progress < 37.5) {
			seekBar.setProgress(25);
		}
		if (progress >= 37.5 && progress < 62.5) {
			seekBar.setProgress(50);
		}
		if (progress >= 62.5 && progress < 87.5) {
			seekBar.setProgress(75);
		}
		if (progress >= 87.5) {
			seekBar.setProgress(100);
		}
	}
	
	/**
	 * Multiplies the input by the step and adds the range minimum, so 0 yields the range minimum
	 * and 100 yields its maximum, truncated to int.
	 */
	public static int rateToProgress(float rate, boolean useMscRange) {
		if(useMscRange) {
			float stepSize = (SynthInfo.RATE_MSC_MAX - SynthInfo.RATE_MSC_MIN) / 100f;
			return (int) (rate * stepSize + SynthInfo.RATE_MSC_MIN);
		} else {
			float stepSize = (SynthInfo.RATE_500 - SynthInfo.RATE__500) / 100f;
			return (int) (rate * stepSize + SynthInfo.RATE__500);
		}
	}

	/**
	 * Maps 0 to 100 onto 0.6x to 1.4x: 0 gives "语速0.6x", 50 gives 0.6 + 8 * 50 / 1000 = 1.0, so
	 * "语速1.0x", and 100 gives "语速1.4x".
	 */
	public static String formatSpeedText(float speedInMsc) {
		float totalRange = 8f;
		return String.format("语速%.1fx", 0.6 + totalRange * speedInMsc / 1000);
	}

	/**
	 * Normalises the value against one SynthInfo range and rescales it onto the other: MSC values
	 * go to the RATE__500 to RATE_500 range, and values in that range go to the MSC range.
	 */
	public static int progressToRate(int progress, boolean useMscRange) {
		if(useMscRange) {
			float ratio = (float)(progress - SynthInfo.RATE_MSC_MIN) / (SynthInfo.RATE_MSC_MAX - SynthInfo.RATE_MSC_MIN);
			return (int)(ratio * (SynthInfo.RATE_500 - SynthInfo.RATE__500) + SynthInfo.RATE__500);
		} else {
			float ratio = (float)(progress - SynthInfo.RATE__500) / (SynthInfo.RATE_500 - SynthInfo.RATE__500);
			return (int)(ratio * (SynthInfo.RATE_MSC_MAX - SynthInfo.RATE_MSC_MIN) + SynthInfo.RATE_MSC_MIN);
		}
	}

	/**
	 * The value is normalised to a 0 to 1 fraction of the chosen range and scaled by 100 to fit
	 * formatSpeedText's 0 to 100 input.
	 */
	public static String progressToText(int progress, boolean useMscRange) {
		if (useMscRange) {
			float inMsc = (progress - SynthInfo.RATE_MSC_MIN) / (float) (SynthInfo.RATE_MSC_MAX - SynthInfo.RATE_MSC_MIN);
			return formatSpeedText(inMsc * 100);
		} else {
			float inMsc = (progress - SynthInfo.RATE__500) / (float) (SynthInfo.RATE_500 - SynthInfo.RATE__500);
			return formatSpeedText(inMsc * 100);
		}
	}
	
	public interface SpeedAdjustListener{
		public abstract void onSpeedChanged(float speed);
	}
	
}
