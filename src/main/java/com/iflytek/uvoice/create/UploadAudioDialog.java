/*
 * Upload progress dialog that plays a first frame animation, switches to a second one after 1340
 * ms through a delayed handler message, and shows a percentage that only ever rises and stops at
 * 99. stopAnimation cancels any pending switch and releases the image.
 */
package com.iflytek.uvoice.create;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.addubbing.R;
import com.iflytek.commonbizhelper.cropimage.ImageCropHelper;
import com.iflytek.controlview.dialog.BaseDialog;

public class UploadAudioDialog extends BaseDialog {
    
    /**
     * Message 1 is the only one handled; it replaces the first animation with the second and
     * starts it.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                animView.clearAnimation();
                animView.setBackgroundResource(R.drawable.frame_upload_audio_second);
                ((AnimationDrawable) animView.getBackground()).start();
                break;
            default:
                break;
            }
            return false;
        }
    });
    private ImageView animView;
    private TextView progressText;
    private int lastProgress;

    public UploadAudioDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_upload_audio);
        
        progressText = (TextView) findViewById(R.id.tv_progress);
        
        animView = (ImageView) findViewById(R.id.iv_anim);
        animView.setBackgroundResource(R.drawable.frame_upload_audio_first);
        ((AnimationDrawable) animView.getBackground()).start();
        
        // Queues the switch to the second animation 1340 ms after the first one starts.
        handler.sendEmptyMessageDelayed(1, 1340);
    }
    
    public void updateProgress(int progress) {
        // Lower or repeated values are ignored, so going from 60 to 40 still shows 60%.
        if (progress > lastProgress) {
            lastProgress = progress;
            // 100 or more is shown as 99%, so the dialog never shows completion itself;
            // lastProgress still keeps the real value, which makes a repeated 100 a no-op.
            if (progress >= 100) {
                progress = 99;
            }
            progressText.setText(progress + "%");
        }
    }
    
    public void stopAnimation() {
        // Removing the pending message keeps the switch from running on a released view.
        handler.removeMessages(1);
        ImageCropHelper.releaseImage(animView);
    }

}
