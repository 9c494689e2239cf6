/*
 * Video synthesis progress dialog that plays one animated resource and, after that resource's
 * decoded duration, swaps in a second animation and placeholder through a delayed handler message.
 * The percentage text is set directly from whatever value the caller passes.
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

public class VideoSynthDialog extends BaseDialog {
	private SimpleDraweeView gifView;
	private TextView progressText;
	private long gifDuration;

	public VideoSynthDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dlg_video_synth_layout);

		gifView = (SimpleDraweeView) findViewById(R.id.sdv_gif);
		progressText = (TextView) findViewById(R.id.tv_progress);
		InputStream gifStream = getContext().getResources().openRawResource(R.raw.video_synth_1);
		try {
			// The duration, in milliseconds, sets how long the first animation plays before the
			// swap.
			gifDuration = Movie.decodeStream(gifStream)
					.duration();
		} finally {
			try {
				gifStream.close();
			} catch (IOException ignored) {
			}
		}
		ImageLoader.loadResource(gifView, R.raw.video_synth_1);
		// Queues message 1 so that the second animation starts once the first has run its full
		// length.
		handler.sendEmptyMessageDelayed(1, gifDuration);
	}

	public void updateProgress(int progress) {
		// Unlike the upload dialogs, every value is shown as given, with no ordering check and no
		// 99 cap.
		progressText.setText(progress + "%");
	}

	/**
	 * Message 1 swaps the placeholder and loads the second animation; other messages are ignored.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				((GenericDraweeHierarchy) gifView.getHierarchy()).setPlaceholderImage(R.drawable.video_synth_place_holder2);
				ImageLoader.loadResource(gifView, R.raw.video_synth_2);
				break;
			default:
				break;
			}
			return false;
		}
	});
}
