/*
 * Hosts the advanced setup screen that mixes a spoken track with background music, and acts as the
 * passive view of an AdvancedSetupPresenter. Input from the switches, checkboxes, seek bars,
 * waveform drag and buttons goes to the presenter. The presenter reports playback state, selection
 * time and loading back through the PlayerContract.View2 callbacks. Views must be bound in
 * initViews before the presenter is built, and the presenter is released in onDestroy. Handler
 * messages and dialog and activity results are handed to the presenter in the same way.
 */
package com.iflytek.uvoice.create;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.addubbing.R;
import com.iflytek.common.util.DateUtil;
import com.iflytek.common.util.ToastUtil;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.controlview.NoTouchWaveformView;
import com.iflytek.controlview.WaveformView;
import com.iflytek.controlview.wave.PlayProgress;
import com.iflytek.controlview.dialog.LoadingDialog;
import com.iflytek.domain.bean.BgMusic;
import com.iflytek.uvoice.common.log.Logger;
import com.iflytek.uvoice.helper.SunflowerHelper;
import com.iflytek.uvoice.res.advancedsetup.AdvancedSetupPresenter;
import com.iflytek.uvoice.res.advancedsetup.CreateWorkPresenter;
import com.iflytek.uvoice.res.advancedsetup.PlayerContract;

import java.util.ArrayList;
import java.util.List;

public class AdvancedSetupActivity extends AnimationActivity implements PlayerContract.View2 {

    private static final String TAG = "AdvancedSetupActivity";
    /**
     * Built in onCreate, and setPresenter can overwrite it. Every listener reads this field at the
     * moment it fires rather than capturing it.
     */
    private AdvancedSetupPresenter presenter;
    private TextView bgMusicNameText;// 选择自定义背景音
    private View selectBgMusicView;

    private CheckBox textLoopCheckBox;
    private CheckBox decreaseBgVolumeCheckBox;// 降低背景音量

    private View textLoopLayout;// 文本循环播放至音乐播放结束
    private View ganVolumeLayout;
    private View bgMusicVolumeLayout;
    private View decreaseBgVolumeView;

    private LinearLayout waveContainer;
    private WaveformView waveformView;
    private SeekBar ganVolumeSeekBar;
    private SeekBar bgMusicVolumeSeekBar;
    private SeekBar playerSeekBar;// 选取的位置

    private TextView startTimeText;
    private TextView endTimeText;
    private TextView noteTipsText;
    private View playWaitView;
    private ImageView playButton;
    private View workNoteLayout;

    private List<NoTouchWaveformView> waveformViews = new ArrayList<NoTouchWaveformView>();
    private List<ImageView> imageViews = new ArrayList<ImageView>();
    private Switch decreaseVolumeSwitch;
    private Switch textLoopSwitch;

    @Override
    public void setPresenter(PlayerContract.Presenter presenter) {
        // The cast expects the contract's presenter to be an AdvancedSetupPresenter, and any other
        // implementation throws ClassCastException here.
        this.presenter = (AdvancedSetupPresenter) presenter;
    }

    @Override
    public android.content.Context getContext() {
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_advanced_setup);

        // Read before initViews. It stays null when the extra is absent, and the shown code only
        // uses it to decide whether onResume logs an event.
        bgMusic = (BgMusic)getIntent().getSerializableExtra("bgmusic");

        // Views are bound before the presenter is created, because the presenter receives this
        // activity and its onCreate may call view methods that touch these fields.
        initViews();
        presenter = new AdvancedSetupPresenter(this);
        presenter.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (bgMusic != null) {
            SunflowerHelper.logEvent(this, "FT04003");
        }

    }

    private void initViews() {

        findViewById(R.id.rl_back).setOnClickListener(backClickListener);
        findViewById(R.id.iv_help).setOnClickListener(helpClickListener);
        findViewById(R.id.tv_save).setOnClickListener(saveClickListener);
        // 设置降低背景音量开关
        decreaseVolumeSwitch = (Switch) findViewById(R.id.decrease_volume_switch2);
        // The switch is checked before its listener is attached, so the initial state fires no
        // toggle or toast. The presenter is also still null at this point.
        decreaseVolumeSwitch.setChecked(true);
        decreaseVolumeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Logger.debug(TAG, "mDecreaseVolumeSwitch2 onCheckedChanged() isChecked = " + isChecked);
                // The presenter can read the new state through getBgAlpha, which returns this
                // switch's checked value.
                presenter.toggleBgAlpha();
                Toast.makeText(getContext(), "主播朗读时背景小声已" + (isChecked? "打开": "关闭"), Toast.LENGTH_SHORT).show();
                SunflowerHelper.logEvent(AdvancedSetupActivity.this, "2006003_11");
            }
        });

        // 设置文本循环开关
        textLoopSwitch = (Switch) findViewById(R.id.text_loop_switch2);
        textLoopSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Logger.debug(TAG, "mTextLoopSwitchSwitch2 onCheckedChanged() isChecked = " + isChecked);
                SunflowerHelper.logEvent(AdvancedSetupActivity.this, "2006003_10");
                // onPreview is posted to the view's message queue, so it runs after this callback
                // and its toast finish rather than inside the check-change dispatch.
                textLoopCheckBox.post(new Runnable() {

                    @Override
                    public void run() {
                        presenter.onPreview();
                    }
                });
                Toast.makeText(getContext(), "文本循环至音乐结束已" + (isChecked? "打开": "关闭"), Toast.LENGTH_SHORT).show();

                // With looping on, the waveform's minimum duration follows the spoken track's
                // length from the presenter. With looping off, it falls back to the fixed 10000L.
                waveformView.setMinDuration(isChecked? presenter.getTtsDuration(): 10000L);
            }
        });


        workNoteLayout = findViewById(R.id.create_work_note_layout);
        // Closing hides the note panel on this screen and also sets the shared flag in
        // closeNoteClickListener.
        workNoteLayout.findViewById(R.id.btn_close).setOnClickListener(closeNoteClickListener);
        startTimeText = (TextView) findViewById(R.id.time_start);
        endTimeText = (TextView) findViewById(R.id.time_end);
        noteTipsText = (TextView) findViewById(R.id.note_tips);
        noteTipsText.setText(getString(R.string.create_work_note));

        waveContainer = (LinearLayout) findViewById(R.id.ll_bgmusic_wave_container);
        waveformView = (WaveformView)findViewById(R.id.bgmusic_waveformview);
        selectBgMusicView = findViewById(R.id.tv_select_bgmusic);
        waveformView.setDragListener(new WaveformView.DragListener() {
            // This flag belongs to the listener instance, so the event in onDragEnd is logged only
            // on the first drag end after the views are set up.
            boolean firstDrag = true;

            @Override
            public void onDragStart() {
            }

            @Override
            public void onDragMove(long waveStartTime) {
                TextView startTimeView = (TextView) findViewById(R.id.left_delta_time);
                // Example: a waveStartTime of 125300 gives 125 whole seconds, which is 2 minutes
                // and 5 seconds, shown as "02:05" followed by the start label. Any fraction of a
                // second is dropped.
                int startSeconds = (int) (waveStartTime / 1000);
                int startMins = startSeconds / 60;
                int startSec = startSeconds % 60;

                startTimeView.setText(String.format("%02d:%02d开始", startMins, startSec));
            }

            @Override
            public void onDragEnd(long waveStartTime) {
                TextView startTimeView = (TextView) findViewById(R.id.left_delta_time);
                int startSeconds = (int) (waveStartTime / 1000);
                int startMins = startSeconds / 60;
                int startSec = startSeconds % 60;

                startTimeView.setText(String.format("%02d:%02d开始", startMins, startSec));
                // Only the end of a drag seeks the presenter. Moves just update the label, so
                // playback is not re-seeked on every move event.
                presenter.seekTo(waveStartTime);

                if (firstDrag) {
                    firstDrag = false;
                    SunflowerHelper.logEvent(AdvancedSetupActivity.this, "2006003_02");
                }
            }
        });
        final View bgMusicLayout = findViewById(R.id.rl_select_bgmusic);
        bgMusicLayout.setOnClickListener(selectBgMusicClickListener);
        bgMusicNameText = (TextView) bgMusicLayout.findViewById(R.id.tv_bgmusic_name);

        ganVolumeLayout = findViewById(R.id.rl_ganmusic_volume);
        bgMusicVolumeLayout = findViewById(R.id.rl_bgmusic_volume);
        ganVolumeSeekBar = (SeekBar) ganVolumeLayout.findViewById(R.id.seekbar_gan_volume);
        ganVolumeSeekBar.setOnSeekBarChangeListener(ganVolumeSeekListener);
        bgMusicVolumeSeekBar = (SeekBar) bgMusicVolumeLayout.findViewById(R.id.seekbar_bgmusic_volume);
        bgMusicVolumeSeekBar.setOnSeekBarChangeListener(bgMusicVolumeSeekListener);

        textLoopLayout = findViewById(R.id.rl_text_loop);
        textLoopCheckBox = (CheckBox)findViewById(R.id.cb_text_loop);
        textLoopLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looping can be turned on only when the presenter reports background music left
                // over. Otherwise a toast explains that the clip is too short. Turning it off is
                // always allowed.
                if (!textLoopCheckBox.isChecked()) {
                    if (presenter.hasRemainingBgMusic()) {
                        textLoopCheckBox.setChecked(true);
                    } else {
                        Toast.makeText(getContext(), "背景音截取太短，不能重复人声", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    textLoopCheckBox.setChecked(false);
                }
            }
        });
        // Direct taps on the checkbox are disabled, so every change goes through the row click
        // above and its remaining-music check.
        textLoopCheckBox.setClickable(false);
        textLoopCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                SunflowerHelper.logEvent(AdvancedSetupActivity.this, "2006003_10");

                textLoopCheckBox.post(new Runnable() {

                    @Override
                    public void run() {
                        presenter.onPreview();
                    }
                });
                Toast.makeText(getContext(), textLoopCheckBox.getText() + "已" + (isChecked? "打开": "关闭"), Toast.LENGTH_SHORT).show();

                // Applies the same minimum-duration rule as the text loop switch.
                waveformView.setMinDuration(isChecked? presenter.getTtsDuration(): 10000L);
            }
        });

        decreaseBgVolumeView = findViewById(R.id.decrease_bg_volume);
        decreaseBgVolumeView.setOnClickListener(decreaseBgVolumeClickListener);
        decreaseBgVolumeCheckBox = (CheckBox)findViewById(R.id.cb_decrease_bg_volume);

        // A row tap flips the checkbox. The checkbox listener below then toggles the background
        // alpha and shows the toast.
        decreaseBgVolumeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                decreaseBgVolumeCheckBox.setChecked(!decreaseBgVolumeCheckBox.isChecked());
            }
        });
        decreaseBgVolumeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                presenter.toggleBgAlpha();
                Toast.makeText(getContext(), decreaseBgVolumeCheckBox.getText() + "主播朗读时背景小声已" + (isChecked? "打开": "关闭"), Toast.LENGTH_SHORT).show();
                SunflowerHelper.logEvent(AdvancedSetupActivity.this, "2006003_11");
            }
        });

        View playView = findViewById(R.id.playview);
        playView.setOnClickListener(playClickListener);
        playButton = (ImageView) playView.findViewById(R.id.play_btn);
        playWaitView = playView.findViewById(R.id.loadingview_playwait);
        playerSeekBar = (SeekBar)findViewById(R.id.seekbar_player);
        playerSeekBar.setOnSeekBarChangeListener(playerSeekListener);

        // Both create controls start the same flow by asking the presenter for the login status.
        // The text control logs one extra event first.
        findViewById(R.id.create_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                presenter.loadLoginStatus();
                SunflowerHelper.logEvent(getContext(), "0204004_01");
            }
        });

        findViewById(R.id.create_tv).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SunflowerHelper.logEvent(AdvancedSetupActivity.this, "FT04004");
                presenter.loadLoginStatus();
                SunflowerHelper.logEvent(getContext(), "0204004_01");
            }
        });
    }

    /**
     * Set from the intent extra in onCreate.
     */
    private BgMusic bgMusic;
    private View.OnClickListener closeNoteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Sets a static field on CreateWorkPresenter, so the value is shared with every user
            // of that class for the rest of the process, not just this screen.
            CreateWorkPresenter.forceNoWatermark = true;
            workNoteLayout.setVisibility(View.GONE);
        }
    };

    @Override
    public void setControlsVisible(boolean hideOnCompletion, int totalSeconds, boolean isPlaying, boolean needLooper, boolean hasBgmusic) {
        // The player seek bar's range becomes the total length in seconds, the same unit that
        // updateSelection formats as a clock.
        playerSeekBar.setMax(totalSeconds);
    }

    @Override
    public void showPlaying(boolean hideNotePanel, int totalSeconds) {
        playButton.setVisibility(View.VISIBLE);
        playButton.setImageResource(R.drawable.ic_create_audio_pause);
        playWaitView.setVisibility(View.GONE);
        endTimeText.setText(DateUtil.formatSecondsClock(totalSeconds));
        // The note panel is hidden only when the presenter asks for it and the panel is still
        // showing.
        if (hideNotePanel && workNoteLayout.getVisibility() == View.VISIBLE) {
            workNoteLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void showPlayComplete(boolean ableSeek, boolean hideNotePanel) {
        playButton.setImageResource(R.drawable.ic_create_audio_play);
        playButton.setVisibility(View.VISIBLE);
        playWaitView.setVisibility(View.GONE);
        // When seeking is allowed, the seek bar keeps its position. The start label and waveform
        // progress are reset either way.
        if (!ableSeek) playerSeekBar.setProgress(0);
        startTimeText.setText("00:00");
        waveformView.setWaveProgress(0);
        if (hideNotePanel && workNoteLayout.getVisibility() == View.VISIBLE) {
            workNoteLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void showPlayError() {
        ToastUtil.showToast(this, getString(R.string.playback_error));
        playButton.setImageResource(R.drawable.ic_create_audio_play);
        playButton.setVisibility(View.VISIBLE);
        playWaitView.setVisibility(View.GONE);
    }

    @Override
    public void showPaused(boolean hideNotePanel) {
        playButton.setImageResource(R.drawable.ic_create_audio_play);
        playButton.setVisibility(View.VISIBLE);
        playWaitView.setVisibility(View.GONE);
        if (hideNotePanel && workNoteLayout.getVisibility() == View.VISIBLE) {
            workNoteLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean getBgAlpha() {
        Logger.debug(TAG, "isBgmusicAlpha() isChecked = " + decreaseVolumeSwitch.isChecked());
        // Returns the decrease-volume switch's state. The decrease checkbox keeps its own separate
        // state, which is not read here.
        return decreaseVolumeSwitch.isChecked();
    }

    @Override
    public boolean isFullScreen() {
        Logger.debug(TAG, "isTextLoop() isChecked = " + textLoopSwitch.isChecked());
        // Returns the text loop switch's state. The text loop checkbox used by showBgWave and
        // setPanOffset is separate and is not read here.
        return textLoopSwitch.isChecked();
    }

    @Override
    public int mapPosition(int progress) {
        // Converts a time on the waveform to a pixel position using the waveform's own scale.
        return waveformView.timeToPixel(progress);
    }

    @Override
    public int getCurrentPosition() {
        // This is the start time chosen by dragging the waveform, the same value passed to
        // presenter.seekTo when a drag ends.
        return waveformView.getWaveStartTime();
    }

    public void showSpeed(int i) {

    }

    @Override
    public void showBgMusicName(boolean allowSelectBg, String bgMusicName) {
        // Once music is set, the select prompt is hidden but keeps its space (INVISIBLE), and the
        // wave and both volume rows appear.
        selectBgMusicView.setVisibility(View.INVISIBLE);
        waveContainer.setVisibility(View.VISIBLE);

        ganVolumeLayout.setVisibility(View.VISIBLE);
        bgMusicVolumeLayout.setVisibility(View.VISIBLE);

        bgMusicNameText.setText(bgMusicName);
    }

    @Override
    public void updateSelection(int progress, boolean fromUser, int selStart) {
        // Zero or negative progress only resets the label, leaving the seek bar and waveform as
        // they are. Example: progress 75 shows formatSecondsClock(75), moves the waveform to 75,
        // and moves the seek bar to selStart only when the change came from the user.
        if (progress <= 0) {
            startTimeText.setText("00:00");
        } else {
            startTimeText.setText(DateUtil.formatSecondsClock(progress));
            if (fromUser) {
                playerSeekBar.setProgress(selStart);
            }
            waveformView.setWaveProgress(progress);
        }
    }

    @Override
    public void showMixLoading() {
        // The wait spinner replaces the play button while mixing. hideMixLoading and each of
        // showPlaying, showPaused, showPlayComplete and showPlayError restore the button.
        playButton.setVisibility(View.GONE);
        playWaitView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideMixLoading() {
        playButton.setVisibility(View.VISIBLE);
        playWaitView.setVisibility(View.GONE);
    }

    @Override
    public void setPlayingIndex(int chapter) {
        waveformView.setPlayback(chapter);
    }

    @Override
    public void setPanOffset(float offset, float panOffset) {
        // Fractions are scaled to seek bar units, so 0.75 becomes 75 and 0.333 truncates to 33.
        ganVolumeSeekBar.setProgress((int)(offset * 100));
        bgMusicVolumeSeekBar.setProgress((int)(panOffset * 100));
        // Unchecking fires the checkbox listener only if the box was checked. That listener then
        // posts a preview and shows a toast.
        textLoopCheckBox.setChecked(false);
    }

    @Override
    public void showBgWave(long voiceDuration, long bgMusicDuration, PlayProgress playProgress) {
        // The minimum duration follows the text loop checkbox with the same rule as its listener.
        // The start label resets because the new wave is loaded from its beginning.
        waveformView.loadWaveform(playProgress, voiceDuration, textLoopCheckBox.isChecked()? presenter.getTtsDuration(): 10000L);
        ((TextView)findViewById(R.id.left_delta_time)).setText("00:00开始");
    }

    @Override
    public void sendEmptyMessage(int message) {
        // Both send methods go to the inherited handler. Messages that reach onMessage are handed
        // on to the presenter.
        handler.sendEmptyMessage(message);
    }

    @Override
    public void sendMessageDelayed(int message, long delayMillis) {
        handler.sendEmptyMessageDelayed(message, delayMillis);
    }

    @Override
    public void showLoadingDialog() {
        // Skips the call while a dialog is already showing, so repeated requests do not stack
        // dialogs.
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            showLoadingDialog(-1, false, 0);
        }
    }

    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);
        // Base class handling runs first, then the presenter sees every message delivered here.
        presenter.handleMessage(msg);
    }

    @Override
    public void startActivityForResult(Intent creator, int code, int inType, int outType) {
        // Routes the contract's four-argument start call to the base class's animated start.
        startActivityWithAnim(creator, code, inType, outType);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDialogAction(LoadingDialog loadingDlg, int action) {
        super.onDialogAction(loadingDlg, action);
        // Dialog actions are reported to the presenter as load errors, carrying the action code.
        presenter.onLoadError(action);
    }

    @Override
    public void onDialogCancel(DialogInterface dialog) {
        super.onDialogCancel(dialog);
        // Expects the cancelled dialog to be a LoadingDialog. Its result code is what the
        // presenter receives to finish background loading.
        presenter.onBgLoadDone(((LoadingDialog)dialog).getResultCode());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter is released after the base class has torn down.
        presenter.release();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The presenter is told about the back key, but the key still reaches super, so
            // default back handling follows.
            presenter.goBackToCreate();
        }
        return super.onKeyDown(keyCode,event);
    }

    /**
     * Each player seek event is passed straight to the presenter, which decides what a seek means.
     */
    private SeekBar.OnSeekBarChangeListener playerSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            presenter.onProgressChanged(seekBar, progress, fromUser);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            presenter.onStartTrackingTouch(seekBar);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            presenter.onStopTrackingTouch(seekBar);
        }
    };

    /**
     * Foreground volume events go to the presenter's Fg handlers, and background volume events
     * below go to its Bg handlers.
     */
    private SeekBar.OnSeekBarChangeListener ganVolumeSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            presenter.onFgVolumeChanged(seekBar, progress, fromUser);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            presenter.onFgVolumeTouchStart(seekBar);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            presenter.onFgVolumeTouchStop(seekBar);
        }
    };

    private SeekBar.OnSeekBarChangeListener bgMusicVolumeSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            presenter.onBgVolumeChanged(seekBar, progress, fromUser);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            presenter.onBgVolumeTouchStart(seekBar);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            presenter.onBgVolumeTouchStop(seekBar);
        }
    };

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            presenter.onCancelClick();
        }
    };

    private View.OnClickListener helpClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            presenter.onHelpClick();
        }
    };

    private View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Saving starts the same login check as the create buttons.
            presenter.loadLoginStatus();
        }
    };


    private View.OnClickListener selectBgMusicClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            presenter.onSelectBgMusic();
        }
    };

    private View.OnClickListener decreaseBgVolumeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            presenter.toggleBgAlpha();
        }
    };

    private View.OnClickListener playClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Tapping anywhere on the play view asks the presenter to play. The show* callbacks
            // then set the button icon and visibility.
            presenter.play();
        }
    };
}
