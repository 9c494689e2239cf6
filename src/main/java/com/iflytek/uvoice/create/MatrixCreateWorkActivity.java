/*
 * Hosts the text-to-speech creation screen: an edit box for the script, bottom toolbars for
 * speaker, background music, speed, effects, pauses and sample texts, and a play and seek area.
 * Nearly all logic sits in CreateWorkPresenter. Click, seek, key, dialog, message, lifecycle and
 * activity-result events are forwarded to it, and it drives the screen back through the
 * LabelContract.View2 methods, which mostly just update views. A layout-change listener on the
 * root swaps between the tool menu and the edit menu as the window's bottom edge moves. On
 * creation, clipboard text can be offered for pasting when the presenter reports neither a sample
 * id nor a draft.
 */
package com.iflytek.uvoice.create;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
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
import com.iflytek.commonbizhelper.image.ImageLoader;
import com.iflytek.commonbizhelper.cropimage.ImageCropHelper;
import com.iflytek.domain.bean.Label;
import com.iflytek.uvoice.common.log.Logger;
import com.iflytek.uvoice.helper.LabelContext;
import com.iflytek.uvoice.helper.PlayerHelper;
import com.iflytek.uvoice.helper.SunflowerHelper;
import com.iflytek.uvoice.res.adapter.VirtualAnchorAdapter;
import com.iflytek.uvoice.res.advancedsetup.CreateWorkPresenter;
import com.iflytek.uvoice.res.advancedsetup.LabelContract;

/**
 * 矩阵创作界面
 */
public class MatrixCreateWorkActivity extends AnimationActivity implements
        View.OnClickListener, SeekBar.OnSeekBarChangeListener,LabelContract.View2 {

    /**
     * Created in onCreate and also replaceable through setPresenter, which casts, so passing any
     * presenter other than a CreateWorkPresenter throws ClassCastException there.
     */
    private CreateWorkPresenter presenter;

    //头部
    private View backView;
    /**
     * Header title; it flips between the input-word and normal-scene strings as the layout shrinks
     * and grows, and setHint also writes to it.
     */
    private TextView titleView;
    /**
     * Preview button in the header; hidden while the edit menu is shown and disabled for a second
     * after each tap.
     */
    private View rightTextView;
    private View helpView;

    //scenes:输入文本模式
    private EditText editText;
    /**
     * Hidden when the edit menu appears; only setCategoryName makes it visible again, with new
     * text.
     */
    private TextView ringTextLimitHint;
    private TextView counterTextView; // 输入字数
    //底部工具菜单
    private View ttsMenu;
    /**
     * Shown instead of ttsMenu while the root layout's bottom edge has moved up, as when typing.
     */
    private View editMenu;
    private TextView labelText;
    private View playTextView;
    private View cutView;
    private View sampleView;
    /**
     * Playback seek bar: setProgressVisible sets its max, setTitleRes and setButtonsEnabled move
     * it, and every progress change is reported to the presenter with its fromUser flag.
     */
    private SeekBar speedSeekBar;
    private View speedView;
    private View anchorView;
    private SimpleDraweeView anchorHeaderView;
    private TextView anchorNameView;
    private TextView effectSelectorView;
    private View bgMusicView;
    private TextView bgMusicNameView;
    //播放
    private ImageView playButton;
    /**
     * The play area is kept in one of three states by the methods below: idle (start icon shown),
     * playing (pause icon shown) or loading (loadingBar shown, button hidden); playLoadingView is
     * set to GONE in every one of them.
     */
    private View playLoadingView;
    private View loadingBar;
    private View playView;
    /**第一个遮罩**/
    private SimpleDraweeView guideImageView;
    private View tipImageView;
    /**
     * Created once in onCreate after initViews, and used by showTip and showLabel to render into
     * labelText.
     */
    private LabelContext labelHintHelper;

    /**
     * Note panel with its own close button; several playback-state callbacks hide it when their
     * flag is true, and closing it also calls presenter.disableWatermark.
     */
    private View createWorkNoteLayout;
    /**
     * Looks up every view and wires click and seek listeners to this activity; it must run after
     * setContentView and before the presenter is created, since the view methods below dereference
     * these fields without null checks.
     */
    private void initViews() {//////
        // 处理软键盘弹出状态
        LinearLayout rootview = (LinearLayout) findViewById(R.id.rootview);
        // Compares old and new bottom edges of the root: a smaller bottom, for example 1920 to
        // 1100 when the soft keyboard opens, switches to edit mode, and a larger bottom restores
        // the tool menu. Equal bottoms, as on a width-only change, leave everything as it is.
        rootview.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                Logger.info("MatrixCreateWorkActivity", "onLayoutChange() left = " + left + ", top = " + top
                        + ", right = " + right + ", bottom = " + bottom + ", oldLeft = "
                        + oldLeft + ", oldTop = " + oldTop + ", oldRight = " + oldRight
                        + ", oldBottom = " + oldBottom);
                if (oldBottom != bottom) {
                    if (oldBottom > bottom) {
                        Logger.debug("MatrixCreateWorkActivity", "onLayoutChange() oldBottom > bottom ");
                        ttsMenu.setVisibility(View.GONE);
                        editMenu.setVisibility(View.VISIBLE);
                        rightTextView.setVisibility(View.GONE);
                        titleView.setText(R.string.input_word);
                        // Edit mode also hides the limit hint and logs an analytics event; the
                        // restore branch below does not show the hint again.
                        ringTextLimitHint.setVisibility(View.GONE);
                        SunflowerHelper.logEvent(getContext(), "005003_01");

                    } else {
                        Logger.debug("MatrixCreateWorkActivity", "onLayoutChange() oldBottom < bottom ");
                        ttsMenu.setVisibility(View.VISIBLE);
                        editMenu.setVisibility(View.GONE);
                        rightTextView.setVisibility(View.VISIBLE);
                        titleView.setText(R.string.normal_scene);
                    }
                }
            }
        });

        //引导蒙层1
        guideImageView = (SimpleDraweeView) findViewById(R.id.iv_guide);
        guideImageView.setOnClickListener(this);

        // 头部
        backView = findViewById(R.id.go_back);
        backView.setOnClickListener(this);
        // The title is looked up through the support library's R class, not the app's own R.
        titleView = (TextView) findViewById(android.support.v4.R.id.title);
        rightTextView = findViewById(R.id.rl_right_tv);
        rightTextView.setOnClickListener(this);
        helpView = findViewById(R.id.iv_help);
        helpView.setOnClickListener(this);

        // 中部
        //scenes pay输入文本模式
        editText = (EditText) findViewById(R.id.edittext);
       //字数统计提示
        counterTextView = (TextView) findViewById(R.id.text_counter);
        // 底部工具菜单
        ttsMenu = findViewById(R.id.tts_menu);
        editMenu = findViewById(R.id.edit_menu);

        speedSeekBar = (SeekBar) findViewById(R.id.seekbar);
        speedSeekBar.setOnSeekBarChangeListener(this);

        speedView = findViewById(R.id.speed);
        speedView.setOnClickListener(this);

        //特色合成
        effectSelectorView = (TextView) findViewById(R.id.btn_effect_selector);
        effectSelectorView.setOnClickListener(this);

        playButton = (ImageView) findViewById(R.id.play_btn);
        anchorView = findViewById(R.id.anchor);
        anchorHeaderView = (SimpleDraweeView) findViewById(R.id.anchor_header);
        anchorNameView = (TextView) findViewById(R.id.anchor_name);

        bgMusicView = findViewById(R.id.bgmusic);
        bgMusicNameView = (TextView) findViewById(R.id.bgmusic_name);

        anchorView.setOnClickListener(this);
        bgMusicView.setOnClickListener(this);

        //wave
        labelText = (TextView) findViewById(R.id.label);
        playView = findViewById(R.id.playview);
        playView.setOnClickListener(this);
        playLoadingView = findViewById(R.id.loadingview_playwait);
        loadingBar = findViewById(R.id.loadingbar);
        playTextView = findViewById(R.id.tv_play);
        playTextView.setOnClickListener(this);
        cutView = findViewById(R.id.tv_cut);
        cutView.setOnClickListener(this);
        sampleView = findViewById(R.id.sample);
        sampleView.setOnClickListener(this);
        //wave

        //scenes 遮罩3
        tipImageView = findViewById(R.id.iv_create_tip);
        tipImageView.setOnClickListener(this);

        //预览保存后提示
        createWorkNoteLayout = findViewById(R.id.create_work_note_layout);
        // The close button is matched by id in onClick, since no field keeps it.
        createWorkNoteLayout.findViewById(R.id.btn_close).setOnClickListener(this);
        TextView noteTips = (TextView) createWorkNoteLayout.findViewById(R.id.note_tips);
        noteTips.setText(getString(R.string.create_work_note));
        ringTextLimitHint = (TextView) findViewById(R.id.ring_text_limit_hint);
    }

    @Override
    public void setPresenter(LabelContract.Presenter presenter) {
        this.presenter = (CreateWorkPresenter) presenter;
    }

    @Override
    public Context getContext() {
        return this;
    }
    //设置进度条最大值
    @Override
    public void setProgressVisible(boolean visible, int max) {
        // Only the max is applied; the visible flag is not read.
        this.speedSeekBar.setMax(max);
    }

    @Override
    public void setTimeRange(int what, long delayed) {
        // Does nothing when the inherited handler is null; a delay of zero or less sends the empty
        // message at once.
        if (this.handler != null) {
            if (delayed > 0) {
                this.handler.sendEmptyMessageDelayed(what, delayed);
            } else {
                this.handler.sendEmptyMessage(what);
            }
        }
    }

    @Override
    public void showEditorAt(final int what, final int the, long delayed) {
        if (handler != null) {
            if (delayed > 0L) {
                // Message.obtain boxes the int named the into an Integer in obj alongside what; a
                // delay of 0 sends it immediately.
                handler.sendMessageDelayed(Message.obtain(handler, what, the), delayed);
            } else {
                handler.sendMessage(Message.obtain(handler, what, the));
            }
        }
    }

    @Override
    public void selectLabel(int i) {
        // Removes every pending message on the handler whose what equals i, including ones queued
        // by setTimeRange or showEditorAt.
        handler.removeMessages(i);
    }

    @Override
    public void showToast(String text) {
        // Writes the given text into the background-music name label.
        bgMusicNameView.setText(text);

    }
    @Override
    public void setInputText(String name) {
        // The same name is written both to the speed button's label and to the effect selector.
        TextView textView = (TextView) speedView.findViewById(R.id.speed_name);
        textView.setText(name);
        effectSelectorView.setText(name);
    }

    @Override
    public void setHint(String hint) {
        // Writes to the header title, while setTitleText below sets the edit box hint.
        titleView.setText(hint);
    }

    @Override
    public void setTitleText(CharSequence hint) {
        editText.setHint(hint);
    }

    @Override
    public void setInputLimit(int maxL, int minL, InputHelper.InputCallback dial, TextWatcher textWatcher) {
        // Installs an InputHelper built for maxL and minL, with strict mode off, as the edit box's
        // only InputFilter, replacing earlier filters; the watcher is appended, so each further
        // call swaps the filter but adds another watcher.
        InputHelper helper = new InputHelper(editText, this, maxL, minL);
        helper.setStrictMode(false);
        helper.setCallback(dial);
        editText.setFilters(new InputFilter[]{helper});
        editText.addTextChangedListener(textWatcher);
    }
    @Override
    public void setTextLimit(int length) {
        // Moves the cursor to position length, which must lie within the current text.
        editText.setSelection(length);
    }

    @Override
    public void clearInput() {
        // Opens the soft keyboard on the edit box; the text itself is left unchanged.
        KeyboardUtil.showKeyboard(this, editText);
    }

    @Override
    public void showDialog(String hint) {
        // Inserts hint at the selection start; a selected range is kept, not replaced, because
        // only getSelectionStart is used.
        int i = editText.getSelectionStart();
        editText.getText().insert(i, hint);
    }

    @Override
    public int getInputLength() {
        // Reports the selection end, which is the cursor position when nothing is selected, not
        // the text length.
        return editText.getSelectionEnd();
    }

    @Override
    public int getSelectionStart() {
        return editText.getSelectionStart();
    }

    @Override
    public int getLabelId() {
        // Returns the total character count of the edit box text.
        return editText.getText().length();
    }

    @Override
    public void dismissEditor() {
        int selectionStart = editText.getSelectionStart();
        String text = editText.getText().toString();
        // Setting the same text again after an empty pass runs it back through the installed
        // InputFilter and notifies the text watchers; the cursor is then put back at its old
        // start.
        editText.setText("");
        editText.setText(text);
        editText.setSelection(selectionStart);
    }

    @Override
    public void setSubtitle(String content) {
        editText.setText(content);
    }

    @Override
    public void showHighlight(SpannableString ss, int start, int index) {
        // The box is cleared, then filled with the spanned text so its spans show; the cursor
        // moves to start, and only when index is 0 is the view scrolled back to the top.
        editText.setText("");
        editText.setText(ss);
        editText.setSelection(start);
        if (index == 0) {
            editText.scrollTo(0, 0);
        }
    }

    @Override
    public String getLabelName() {
        return editText.getText().toString();
    }

    @Override
    public void showWarning(String tips) {
        // Treats tips as an image URI for the speaker avatar.
        anchorHeaderView.setImageURI(tips);
    }

    @Override
    public void setPlaceholder(String name) {
        anchorNameView.setText(name);
    }

    @Override
    public void setSaveEnabled(boolean enabled) {
        // Resets to the idle state; when enabled is true the note panel is also hidden if showing.
        playButton.setImageResource(R.drawable.ic_works_play_start_nor);
        playButton.setVisibility(View.VISIBLE);
        playLoadingView.setVisibility(View.GONE);
        loadingBar.setVisibility(View.GONE);
        if (enabled && this.createWorkNoteLayout.getVisibility() == View.VISIBLE) {
            this.createWorkNoteLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void setButtonsEnabled(boolean enabled, boolean hasFocus) {
        // enabled resets to idle and rewinds the seek bar to 0; hasFocus independently hides the
        // note panel.
        if (enabled) {
            playButton.setImageResource(R.drawable.ic_works_play_start_nor);
            playButton.setVisibility(View.VISIBLE);
            playLoadingView.setVisibility(View.GONE);
            loadingBar.setVisibility(View.GONE);
            speedSeekBar.setProgress(0);
        }

        if (hasFocus && this.createWorkNoteLayout.getVisibility() == View.VISIBLE) {
            this.createWorkNoteLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void setRefreshing(boolean hasFocus) {
        playButton.setVisibility(View.VISIBLE);
        // Playing state; the duration reported by the player service is written to the debug log.
        playButton.setImageResource(R.drawable.ic_works_play_pause_nor);
        playLoadingView.setVisibility(View.GONE);
        loadingBar.setVisibility(View.GONE);
        if (hasFocus && createWorkNoteLayout.getVisibility() == View.VISIBLE) {
            createWorkNoteLayout.setVisibility(View.GONE);
        }
        Log.d("TAG","配音时间 time = "+PlayerHelper.getService().getDuration());
    }

    @Override
    public void hideKeyboard() {
        // Error path: a playback-error toast is shown and the button returns to the idle start
        // icon.
        ToastUtil.showToast(this, getString(R.string.playback_error));
        playButton.setImageResource(R.drawable.ic_works_play_start_nor);
        playButton.setVisibility(View.VISIBLE);
        playLoadingView.setVisibility(View.GONE);
        loadingBar.setVisibility(View.GONE);
    }

    @Override
    public void showKeyboard() {
        // Loading state: the button is hidden and only loadingBar is visible; resetLabel below
        // sets the same state and submitLabel the idle one.
        playButton.setVisibility(View.GONE);
        playLoadingView.setVisibility(View.GONE);
        loadingBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void setTitleRes(int progress) {
        speedSeekBar.setProgress(progress);
    }

    @Override
    public void setEditable(boolean flag) {
        // Toggles labelText between VISIBLE and GONE, so a hidden label takes no layout space.
        if (flag) {
            labelText.setVisibility(View.VISIBLE);
        } else {
            labelText.setVisibility(View.GONE);
        }
    }

    @Override
    public void showTip(String message, int index) {
        labelHintHelper.setLabel(labelText, message, index);
    }

    @Override
    public void showLabel(Label label) {
        VirtualAnchorAdapter.applyLabel(labelHintHelper, label, labelText);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_matrix_create_layout);
        initViews();
        // Guarded so the helper is built only once per instance.
        if (labelHintHelper == null) {
            labelHintHelper = new LabelContext(this);
        }
        // The presenter is built and started only after the views and label helper exist.
        presenter = new CreateWorkPresenter(this);
        presenter.onCreate(savedInstanceState);

        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard is checked only when the presenter has neither a sample id nor a draft and
        // a primary clip exists.
        if (!presenter.hasSampleId() && !presenter.hasDraft() && cm.hasPrimaryClip()) {
            showClipboardDialog(cm.getPrimaryClip());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        onStatsResume();
        SunflowerHelper.logEvent(this, "FT04001");
        // Each resume logs a page event before the presenter resumes.
        presenter.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        onStatsPause();
        // Pausing calls the presenter's onStop, so its stop work runs whenever the screen leaves
        // the foreground.
        presenter.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v == backView) {//左上角返回
            presenter.onBack();
        } else if (v == helpView) {//帮助
            presenter.showHelp();
        } else if (v == rightTextView) {//预览
            rightTextView.setEnabled(false);//防止暴力连续点击
            // Re-enabled 1000 ms later unless the activity is finishing by then, so rapid taps
            // start at most one preview per second.
            rightTextView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!MatrixCreateWorkActivity.this.isFinishing()) {
                        rightTextView.setEnabled(true);
                    }
                }
            }, 1000);
            SunflowerHelper.logEvent(this, "FT04002");
            presenter.startPreview();
        } else if (v == playTextView) { //点选句调
            KeyboardUtil.hideKeyboard(editText);
            // The keyboard is hidden before the presenter checks the text.
            presenter.validateText();
        } else if (v == playView) {//播放合成
            presenter.togglePlay();
        } else if (v == anchorView || v == tipImageView) {//发音人页面
            presenter.selectSpeaker();
        } else if (v == bgMusicView) {//配乐页面
            presenter.selectBgMusic();
        } else if (v == speedView) {  //调速
            // The speed and effect buttons both go to presenter.setVolume.
            presenter.setVolume();
        } else if (v == effectSelectorView) {//合成音效
            presenter.setVolume();
        } else if (v == cutView) {//停顿
            // Passes the pause label text and the value "500" to the presenter.
            presenter.applyTextSample("[0.5秒]", "500");
        } else if (v == sampleView) {//点样章引导
            presenter.selectTextSample();
        } else if (v == guideImageView) {
            // Dismissing the guide overlay also releases its image and cancels pending presenter
            // requests.
            guideImageView.setVisibility(View.GONE);
            ImageCropHelper.releaseImage(guideImageView);
            presenter.cancelRequests();
        }
        else if (v.getId() == R.id.btn_close) {
            // Reached only after all field comparisons above fail, since the close button has no
            // field of its own.
            createWorkNoteLayout.setVisibility(View.GONE);
            presenter.disableWatermark();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarded without calling super.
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
        // The presenter sees every key first, but its result is ignored; the default handling
        // still runs and decides the return value.
        presenter.onKeyDown(keyCode, event);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDialogCancel(DialogInterface dialog) {
        super.onDialogCancel(dialog);
        // After the base class handles the cancel, the same dialog is passed to the presenter's
        // click handler.
        presenter.onDialogClick(dialog);
    }

    @Override
    protected void onMessage(Message msg) {
        presenter.onHandleMessage(msg);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent delivered to this running activity is read as a background-music pick.
        presenter.onBgMusicPicked(intent);
    }

    /**
     * 检测粘贴板中是否有内容，如果有内容则弹出
     *
     * @param clip 粘贴板中的内容
     */
    private void showClipboardDialog(ClipData clip) {
        int itemCount = clip.getItemCount();
        // Only the first clip item is used, and only when its text is non-empty.
        if (itemCount > 0 && !TextUtils.isEmpty(clip.getItemAt(0).getText())) {
            //剪贴板内容与输入框内容相同时不弹出
            if (TextUtils.equals(clip.getItemAt(0).getText(), editText.getText())) {
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View content = LayoutInflater.from(this).inflate(R.layout.clipboard_content_dialog, null);

            builder.setView(content);
            final AlertDialog dialog = builder.create();
            // Not cancelable, so it closes only through its two buttons, each of which dismisses
            // it.
            dialog.setCancelable(false);

            final TextView contentView = (TextView) content.findViewById(R.id.clipboard_content);

            contentView.setText(clip.getItemAt(0).getText());
            View cancel = content.findViewById(R.id.clipboard_dialog_cancel);
            View confirm = content.findViewById(R.id.clipboard_dialog_confirm);

            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only confirm has an action; cancel goes straight to dismiss.
                    switch (v.getId()) {
                        case R.id.clipboard_dialog_confirm:
                            // Confirm copies the shown text into the edit box with the cursor at
                            // its end, overwrites the system clip, starts playback and logs the
                            // event.
                            editText.setText(contentView.getText());
                            editText.setSelection(contentView.getText().length());
                            // 清空剪切板
                            ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                            ClipData mClipData = ClipData.newPlainText("", "");
                            cm.setPrimaryClip(mClipData);
                            // 调用播放功能
                            presenter.togglePlay();
                            SunflowerHelper.logEvent(getContext(), "2005001_02");
                            break;
                    }
                    dialog.dismiss();
                }
            };

            cancel.setOnClickListener(listener);
            confirm.setOnClickListener(listener);

            dialog.show();
            Window window = dialog.getWindow();
            // Color 0 is fully transparent, so only the inflated layout's own background shows;
            // the size is adjusted after show().
            window.setBackgroundDrawable(new ColorDrawable(0));
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            Point size = new Point();
            getWindowManager().getDefaultDisplay().getSize(size);
            // Width is 80% of the display width, truncated: 1080 px gives 864, and 1081 also gives
            // 864.
            layoutParams.width = (int) (size.x * 0.8);
            window.setAttributes(layoutParams);
            SunflowerHelper.logEvent(getContext(), "2005001_01");
        }
    }


    @Override
    public void setCategoryName(String typeName) {
        // Shows the hint again, with the category text.
        ringTextLimitHint.setVisibility(View.VISIBLE);
        ringTextLimitHint.setText(typeName);
    }
    @Override
    public void showLoadingDialog(int rid, boolean isCancelable, int cancelId) {
        super.showLoadingDialog(rid, isCancelable, cancelId);
    }

    @Override
    public void finishPage() {
        // Only dismisses the loading dialog; the activity stays open.
        super.dismissLoadingDialog();
    }

    @Override
    public void startActivityForResultWithFlags(Intent intent, int i, int enter, int exit) {
        startActivityWithAnim(intent, i,enter,exit);
    }

    @Override
    public void openActivity(Intent intent) {
        startActivityWithAnim(intent);
    }

    @Override
    public void setLabelName(String uri) {
        // Loads uri into the speaker avatar through ImageLoader, while showWarning sets a URI on
        // the same view directly.
        ImageLoader.load((DraweeView) anchorHeaderView , uri);
    }

    @Override
    public void saveLabel() {
        // Hides the speaker tip overlay.
        tipImageView.setVisibility(View.GONE);
    }

    @Override
    public void setImageUrl(String headUrl) {
        // Shows the text as a toast through the base class.
        showToastText(headUrl);
    }

    @Override
    public void setDescription(String strColorCount) {
        // Shows the character counter text.
        counterTextView.setText(strColorCount);
    }
    @Override
    public void resetLabel() {
        playButton.setVisibility(View.GONE);
        playLoadingView.setVisibility(View.GONE);
        loadingBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void submitLabel() {
        playButton.setImageResource(R.drawable.ic_works_play_start_nor);
        playButton.setVisibility(View.VISIBLE);
        playLoadingView.setVisibility(View.GONE);
        loadingBar.setVisibility(View.GONE);
    }

}
