/*
 * Video upload progress dialog that plays one animated resource, then switches to a second one
 * with a new placeholder once the first has played for its full length. Its percentage only rises
 * and is capped at 99. The handler field is set up during construction, so it already exists when
 * onCreate queues the switch.
 */
package com.iflytek.uvoice.create;

import android.content.Context;
import android.graphics.Movie;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.addubbing.R;
import com.iflytek.commonbizhelper.image.ImageLoader;
import com.iflytek.controlview.dialog.BaseDialog;

public class UploadVideoDialog extends BaseDialog {
	private SimpleDraweeView gifView;
	private TextView progressText;
	private long gifDuration;
	private int lastProgress;

	public UploadVideoDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dlg_upload_video_layout);

		gifView = (SimpleDraweeView) findViewById(R.id.sdv_gif);
		progressText = (TextView) findViewById(R.id.tv_progress);
		// The delay is the duration Movie decodes from R.raw.upload_video_work_1.
		InputStream gifStream = getContext().getResources().openRawResource(R.raw.upload_video_work_1);
		try {
			gifDuration = Movie.decodeStream(gifStream).duration();
		} finally {
			try {
				gifStream.close();
			} catch (IOException e) {
			}
		}
		ImageLoader.loadResource(gifView, R.raw.upload_video_work_1);
		// Movie durations are in milliseconds, matching the delay unit, so the switch happens when
		// the first animation finishes one pass.
		handler.sendEmptyMessageDelayed(1, gifDuration);
	}

	public void updateProgress(int progress) {
		// Works like the audio dialog: lower values are ignored and 100 or more shows as 99%.
		if (progress > lastProgress) {
			lastProgress = progress;
			if (progress >= 100) {
				progress = 99;
			}
			progressText.setText(progress + "%");
		}
	}

	/**
	 * Although declared after onCreate, this field is initialised when the dialog is constructed,
	 * so it is ready before any message is sent.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				((GenericDraweeHierarchy) gifView.getHierarchy()).setPlaceholderImage(R.drawable.upload_video_place_holder2);
				ImageLoader.loadResource(gifView, R.raw.upload_video_work_2);
				break;
			default:
				break;
			}
			return false;
		}
	});
}
