/*
 * Runs the text-to-speech work editor: the user types or pastes text, picks an anchor and
 * background music, sets speed and plays a preview. The activity owns the views and forwards every
 * click, seek-bar event, key press, dialog cancel, activity result, new intent and handler message
 * to a CreateWorkPresenter. The presenter calls back through the LabelContract.View2 methods
 * below, most of which change one view or post a handler message. initViews must run before the
 * presenter is built, because the presenter's callbacks use the view fields. When the root
 * layout's bottom edge moves, the screen switches between the editing menu and the play menu.
 */
package com.iflytek.uvoice.create;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.drawee.view.DraweeView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.addubbing.R;
import com.iflytek.common.util.InputHelper;
import com.iflytek.common.util.KeyboardUtil;
import com.iflytek.common.util.ToastUtil;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.commonbizhelper.cropimage.ImageCropHelper;
import com.iflytek.commonbizhelper.image.ImageLoader;
import com.iflytek.domain.bean.Label;
import com.iflytek.uvoice.helper.LabelContext;
import com.iflytek.uvoice.helper.SunflowerHelper;
import com.iflytek.uvoice.res.adapter.VirtualAnchorAdapter;
import com.iflytek.uvoice.res.advancedsetup.CreateWorkPresenter;
import com.iflytek.uvoice.res.advancedsetup.LabelContract;

public class CreateWorkActivity extends AnimationActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener,
        LabelContract.View2 {
    private View backView;
    private TextView titleView;
    private View helpView;
    private View rightTextView;
    private TextView textLimitHintView;
    
    private EditText editText;
    private TextView textCounter;
    
    private View ttsMenu;
    private View editMenu;
    
    private SeekBar seekBar;
    private View speedView;
    
    private ImageView playButton;
    private View loadingView;
    private View playView;
    
    private View anchorView;
    private SimpleDraweeView anchorHeader;
    private TextView anchorName;
    private View bgMusicView;
    private TextView bgMusicName;
    private View noteLayout;
    
    private View sampleView;
    private View playTextView;
    
    private View createTipView;
    private View cutView;
    
    private TextView labelView;
    private LabelContext bgMusicHelper;
    
    private SimpleDraweeView guideImage;
    
    private CreateWorkPresenter presenter;
    
    @Override
    public void setPresenter(LabelContract.Presenter presenter) {
        // The cast assumes the presenter is a CreateWorkPresenter; any other
        // LabelContract.Presenter throws ClassCastException here.
        this.presenter = (CreateWorkPresenter)presenter;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.create_layout);
        initViews();
        
        // The label helper is built before the presenter, because the showTip and showLabel
        // callbacks use it.
        if (bgMusicHelper == null) {
            bgMusicHelper = new LabelContext(this);
        }
        presenter = new CreateWorkPresenter(this);
        presenter.onCreate(savedInstanceState);

        // 如果剪切板有内容
        ClipboardManager cm = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
        // Clipboard text is offered only on a blank start, that is, when the presenter has neither
        // a sample id nor a draft to load into the editor.
        if (!presenter.hasSampleId() && !presenter.hasDraft() && cm.hasPrimaryClip()) {
            showClipboardDialog(cm.getPrimaryClip());
        }
    }
    
    private void initViews() {
        LinearLayout rootView = (LinearLayout)findViewById(R.id.rootview);
        rootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                    int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Only a change in the bottom edge counts. For example, a drop from 1800 to 1000
                // means the soft keyboard took space, so the edit menu appears. On the first
                // layout oldBottom is 0, so any positive bottom takes the else branch and shows
                // the play menu.
                if (oldBottom != bottom) {
                    // the layout shrank, so the soft keyboard is showing
                    if (oldBottom > bottom) {
                        ttsMenu.setVisibility(View.GONE);
                        editMenu.setVisibility(View.VISIBLE);
                        rightTextView.setVisibility(View.GONE);
                        titleView.setText(R.string.input_word);
                        textLimitHintView.setVisibility(View.GONE);
                        // Logs an analytics event each time the editing menu appears.
                        SunflowerHelper.logEvent(getContext(), "005003_01");
                    } else {
                        ttsMenu.setVisibility(View.VISIBLE);
                        editMenu.setVisibility(View.GONE);
                        rightTextView.setVisibility(View.VISIBLE);
                        titleView.setText(R.string.normal_scene);
                    }
                }
            }
        });
        
        guideImage = (SimpleDraweeView)findViewById(R.id.iv_guide);
        guideImage.setOnClickListener(this);
        
        backView = findViewById(R.id.go_back);
        backView.setOnClickListener(this);
        
        titleView = (TextView)findViewById(android.support.v4.R.id.title);
        
        rightTextView = findViewById(R.id.rl_right_tv);
        rightTextView.setOnClickListener(this);
        
        helpView = findViewById(R.id.iv_help);
        helpView.setOnClickListener(this);
        
        editText = (EditText)findViewById(R.id.edittext);
        textCounter = (TextView)findViewById(R.id.text_counter);
        
        ttsMenu = findViewById(R.id.tts_menu);
        editMenu = findViewById(R.id.edit_menu);
        
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        seekBar.setOnSeekBarChangeListener(this);
        speedView = findViewById(R.id.speed);
        speedView.setOnClickListener(this);
        
        playButton = (ImageView)findViewById(R.id.play_btn);
        
        anchorView = findViewById(R.id.anchor);
        anchorHeader = (SimpleDraweeView)findViewById(R.id.anchor_header);
        anchorName = (TextView)findViewById(R.id.anchor_name);
        
        bgMusicView = findViewById(R.id.bgmusic);
        bgMusicName = (TextView)findViewById(R.id.bgmusic_name);
        anchorView.setOnClickListener(this);
        bgMusicView.setOnClickListener(this);
        
        labelView = (TextView)findViewById(R.id.label);
        
        playView = findViewById(R.id.playview);
        playView.setOnClickListener(this);
        loadingView = findViewById(R.id.loadingview_playwait);
        sampleView = findViewById(R.id.sample);
        sampleView.setOnClickListener(this);
        playTextView = findViewById(R.id.tv_play);
        playTextView.setOnClickListener(this);
        
        createTipView = findViewById(R.id.iv_create_tip);
        createTipView.setOnClickListener(this);
        cutView = findViewById(R.id.tv_cut);
        cutView.setOnClickListener(this);
        
        noteLayout = findViewById(R.id.create_work_note_layout);
        // The close button has no field of its own, so onClick matches it by id.
        noteLayout.findViewById(R.id.btn_close).setOnClickListener(this);
        TextView tv = (TextView)noteLayout.findViewById(R.id.note_tips);
        tv.setText(getString(R.string.create_work_note));
        
        textLimitHintView = (TextView)findViewById(R.id.ring_text_limit_hint);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        onStatsResume();
        presenter.onResume();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        onStatsPause();
        // Pausing stops the presenter, which is expected to halt playback while the screen is
        // hidden.
        presenter.onStop();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }
    
    @Override
    public void onClick(View v) {
        if (v == backView) {
            presenter.onBack();
        } else if (v == helpView) {
            presenter.showHelp();
        } else if (v == rightTextView) {
            // The preview button stays disabled for 1000 ms so that a quick double tap cannot
            // start two previews. The isFinishing check keeps the delayed task from changing a
            // closing screen.
            rightTextView.setEnabled(false);
            rightTextView.postDelayed(new Runnable() {
                
                @Override
                public void run() {
                    if (!isFinishing()) {
                        rightTextView.setEnabled(true);
                    }
                }
            }, 1000);
            presenter.startPreview();
        } else if (v == playTextView) {
            // The keyboard is hidden before validation so that the layout listener restores the
            // play menu while the text is checked.
            KeyboardUtil.hideKeyboard(editText);
            presenter.validateText();
        } else if (v == playView) {
            presenter.togglePlay();
        } else if (v == anchorView || v == createTipView) {
            presenter.selectSpeaker();
        } else if (v == bgMusicView) {
            presenter.selectBgMusic();
        } else if (v == speedView) {
            presenter.setVolume();
        } else if (v == cutView) {
            // Inserts a fixed half-second pause marker, with its value "500", at the cursor
            // through the presenter's sample path.
            presenter.applyTextSample("[0.5秒]", "500");
        } else if (v == sampleView) {
            presenter.selectTextSample();
        } else if (v == guideImage) {
            // Dismissing the guide hides it, releases its image through ImageCropHelper, and tells
            // the presenter to cancel its pending requests.
            guideImage.setVisibility(View.GONE);
            ImageCropHelper.releaseImage(guideImage);
            presenter.cancelRequests();
        } else if (v.getId() == R.id.btn_close) {
            noteLayout.setVisibility(View.GONE);
            presenter.disableWatermark();
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        presenter.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        presenter.onSeekProgress(progress, fromUser);
    }
    
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        presenter.onSeekStart();
    }
    
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        presenter.onSeekStop();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        presenter.onKeyDown(keyCode, event);
        // The presenter sees every key first. The return value still comes from the superclass, so
        // the presenter cannot consume the key.
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public void onDialogCancel(DialogInterface dialog) {
        super.onDialogCancel(dialog);
        presenter.onDialogClick(dialog);
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent delivered to this running activity is treated as the result of the
        // background-music picker.
        presenter.onBgMusicPicked(intent);
    }
    
    
    @Override
    protected void onMessage(Message msg) {
        // Handler messages reach the presenter here, including those that setTimeRange and
        // showEditorAt post, so the presenter's delayed work returns to it on this thread.
        presenter.onHandleMessage(msg);
    }
    
    private void showClipboardDialog(ClipData clipData) {
        // 如果剪切板有内容
        if (clipData.getItemCount() > 0 && !TextUtils.isEmpty(clipData.getItemAt(0).getText())
                && !TextUtils.equals(clipData.getItemAt(0).getText(), editText.getText())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View view = LayoutInflater.from(this).inflate(R.layout.clipboard_content_dialog, null);
            builder.setView(view);
            final AlertDialog dialog = builder.create();
            // With cancel disabled, only the two buttons can close the dialog.
            dialog.setCancelable(false);
            
            final TextView contentView = (TextView)view.findViewById(R.id.clipboard_content);
            contentView.setText(clipData.getItemAt(0).getText());
            
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                    case R.id.clipboard_dialog_confirm:
                        // Confirming copies the shown text into the editor and puts the cursor at
                        // its end.
                        editText.setText(contentView.getText());
                        editText.setSelection(contentView.getText().length());
                        
                        ClipboardManager cm = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
                        // Replacing the clip with empty text means a later check fails the isEmpty
                        // test, so the same text is not offered again.
                        ClipData clipData = ClipData.newPlainText("", "");
                        cm.setPrimaryClip(clipData);
                        
                        // Pasted text starts playing right away.
                        presenter.togglePlay();
                        SunflowerHelper.logEvent(getContext(), "2005001_02");
                        break;
                    default:
                        break;
                    }
                    // Runs for both buttons, so cancel only closes the dialog.
                    dialog.dismiss();
                }
            };
            
            view.findViewById(R.id.clipboard_dialog_cancel).setOnClickListener(listener);
            view.findViewById(R.id.clipboard_dialog_confirm).setOnClickListener(listener);
            
            // The window is changed after show(). The width is 80% of the screen, so a
            // 1080-pixel-wide screen gives 864.
            dialog.show();
            Window window = dialog.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams params = window.getAttributes();
            Point screenSize = new Point();
            getWindowManager().getDefaultDisplay().getSize(screenSize);
            params.width = (int)(screenSize.x * 0.8);
            window.setAttributes(params);
            SunflowerHelper.logEvent(getContext(), "2005001_01");
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void showLoadingDialog(int cancelText, boolean cancelable, int messageType) {
        super.showLoadingDialog(cancelText, cancelable, messageType);
    }

    @Override
    public void finishPage() {
        super.dismissLoadingDialog();
    }

    @Override
    public void startActivityForResultWithFlags(Intent itnt, int requestCode, int flags, int isforward) {
        startActivityWithAnim(itnt, requestCode, flags, isforward);
    }

    @Override
    public void openActivity(Intent itnt) {
        startActivityWithAnim(itnt);
    }

    @Override
    public void setDescription(String des) {
        textCounter.setText(des);
    }

    @Override
    public void setProgressVisible(boolean visible, int max) {
        // Only the seek bar's maximum is set from max.
        seekBar.setMax(max);
    }

    @Override
    public void setTimeRange(int msgType, long delay) {
        // With no handler, the message is dropped. A delay of 0 or less sends the message at once.
        if (handler != null) {
            if (delay > 0) {
                handler.sendEmptyMessageDelayed(msgType, delay);
            } else {
                handler.sendEmptyMessage(msgType);
            }
        }
    }
    
    @Override
    public void showEditorAt(int msgType, int position, long delay) {
        if (handler != null) {
            if (delay > 0) {
                // The position travels as the message's obj, boxed as an Integer, so the receiver
                // must unbox it.
                handler.sendMessageDelayed(Message.obtain(handler, msgType, position), delay);
            } else {
                handler.sendMessage(Message.obtain(handler, msgType, position));
            }
        }
    }

    @Override
    public void selectLabel(int msgType) {
        // Removes every pending message of this type, which cancels what setTimeRange or
        // showEditorAt queued.
        handler.removeMessages(msgType);
    }

    @Override
    public void showToast(String tip) {
        // Writes the text into the background-music name label.
        bgMusicName.setText(tip);
    }

    @Override
    public void setInputText(String text) {
        // Writes the text into the speed button's name label.
        TextView textView = (TextView)speedView.findViewById(R.id.speed_name);
        textView.setText(text);
    }

    @Override
    public void setHint(String hint) {
        // Sets the screen title.
        titleView.setText(hint);
    }

    @Override
    public void setTitleText(CharSequence hint) {
        // Sets the editor's hint.
        editText.setHint(hint);
    }

    @Override
    public void setInputLimit(int maxLength, int maxLines, InputHelper.InputCallback callback, TextWatcher watcher) {
        // The InputHelper replaces all existing editor filters, with its tip display turned off.
        // Each call also adds another TextWatcher, so calling this twice registers two watchers.
        InputHelper helper = new InputHelper(editText, this, maxLength, maxLines);
        helper.setShowTip(false);
        helper.setCallback(callback);
        editText.setFilters(new InputFilter[] {
                helper
        });
        editText.addTextChangedListener(watcher);
    }

    @Override
    public void setTextLimit(int length) {
        // Moves the editor cursor to this index, which must lie within the current text.
        editText.setSelection(length);
    }

    @Override
    public void clearInput() {
        // Shows the soft keyboard for the editor, which through the layout listener switches to
        // the edit menu.
        KeyboardUtil.showKeyboard(this, editText);
    }

    @Override
    public void showDialog(String message) {
        // Inserts the message at the start of the current selection.
        int start = editText.getSelectionStart();
        Editable editable = editText.getText();
        editable.insert(start, message);
    }

    @Override
    public void setTitleRes(int title) {
        // Sets the seek bar's progress.
        seekBar.setProgress(title);
    }

    @Override
    public void showWarning(String title) {
        // Loads the anchor avatar from the given URI.
        anchorHeader.setImageURI(title);
    }

    @Override
    public void setSubtitle(String subtitle) {
        // Replaces the editor's whole text.
        editText.setText(subtitle);
    }
    
    @Override
    public int getInputLength() {
        // Returns the selection end, that is, the cursor position, not the text length.
        return editText.getSelectionEnd();
    }
    
    @Override
    public int getSelectionStart() {
        return editText.getSelectionStart();
    }

    @Override
    public int getLabelId() {
        // Returns the current text length.
        return editText.getText().length();
    }

    @Override
    public void dismissEditor() {
        // Rebuilding the text from toString() drops any spans, such as an earlier highlight. The
        // cursor is then put back at its old start index.
        int selectionLength = editText.getSelectionStart();
        String text = editText.getText().toString();
        editText.setText("");
        editText.setText(text);
        editText.setSelection(selectionLength);
    }
    
    @Override
    public void setPlaceholder(String text) {
        anchorName.setText(text);
    }
    
    @Override
    public void setCategoryName(String text) {
        textLimitHintView.setVisibility(View.VISIBLE);
        textLimitHintView.setText(text);
    }
    
    @Override
    public void showHighlight(SpannableString spannableString, int postionOfMatch, int position) {
        // The text is cleared before the spanned text is set, and the cursor goes to the match
        // index. When position is 0, the view also scrolls back to the top.
        editText.setText("");
        editText.setText(spannableString);
        editText.setSelection(postionOfMatch);
        if (position == 0) {
            editText.scrollTo(0, 0);
        }
    }

    @Override
    public String getLabelName() {
        return editText.getText().toString();
    }

    @Override
    public void setImageUrl(String url) {
        // Shows the string as a toast.
        showToastText(url);
    }

    @Override
    public void setLabelName(String labelName) {
        // Loads an image into the anchor avatar.
        ImageLoader.load((DraweeView) anchorHeader, labelName);
    }

    @Override
    public void saveLabel() {
        // Hides the create tip.
        createTipView.setVisibility(View.GONE);
    }

    @Override
    public void resetLabel() {
        // Loading state: the play button is hidden and the spinner shown.
        playButton.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void submitLabel() {
        // Idle state: the play icon is shown and the spinner hidden.
        playButton.setImageResource(R.drawable.createaudio_play);
        playButton.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
    }
    
    @Override
    public void setRefreshing(boolean isTitleRefreshing) {
        // Playing state: the pause icon is shown. When the flag is set, the note bar is also
        // closed.
        playButton.setVisibility(View.VISIBLE);
        playButton.setImageResource(R.drawable.createaudio_pause);
        loadingView.setVisibility(View.GONE);
        if (isTitleRefreshing) {
            if (noteLayout.getVisibility() == View.VISIBLE) {
                noteLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void hideKeyboard() {
        // Playback failed: shows an error toast and returns to the idle play state.
        ToastUtil.showToast(this, getString(R.string.playback_error));
        playButton.setImageResource(R.drawable.createaudio_play);
        playButton.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
    }
    
    @Override
    public void showKeyboard() {
        // Loading state, the same as resetLabel.
        playButton.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void setEditable(boolean visible) {
        // Shows or hides the label view.
        if (visible) {
            labelView.setVisibility(View.VISIBLE);
        } else {
            labelView.setVisibility(View.GONE);
        }
    }
    
    @Override
    public void setSaveEnabled(boolean force) {
        // Idle state. When force is set, the note bar is also closed.
        playButton.setImageResource(R.drawable.createaudio_play);
        playButton.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        if (force) {
            if (noteLayout.getVisibility() == View.VISIBLE) {
                noteLayout.setVisibility(View.GONE);
            }
        }
    }
    
    @Override
    public void setButtonsEnabled(boolean enabled, boolean force) {
        // When enabled, returns to the idle state and rewinds the seek bar to 0. Force alone only
        // closes the note bar.
        if (enabled) {
            playButton.setImageResource(R.drawable.createaudio_play);
            playButton.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            seekBar.setProgress(0);
        }
        if (force) {
            if (noteLayout.getVisibility() == View.VISIBLE) {
                noteLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void showTip(String str, int beginner) {
        // The LabelContext helper fills the label view from the string and beginner value.
        bgMusicHelper.setLabel(labelView, str, beginner);
    }

    @Override
    public void showLabel(Label label) {
        // VirtualAnchorAdapter fills the label view from the Label through the same helper.
        VirtualAnchorAdapter.applyLabel(bgMusicHelper, label, labelView);
    }

}
