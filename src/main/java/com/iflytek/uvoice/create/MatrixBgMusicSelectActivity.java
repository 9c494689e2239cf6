/*
 * Shows a background-music picker as a full-width window pinned to the bottom of the screen. It
 * hosts a network music list fragment tagged "net", which is reused after recreation, and it can
 * push a local music fragment on top of that list. The intent's tag, scene, category and from_type
 * extras go to the fragments. The "cancel background music" button finishes with RESULT_OK and an
 * empty intent. A usage-statement dialog is shown on the first open only, tracked by a preference
 * flag.
 */
package com.iflytek.uvoice.create;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.iflytek.addubbing.R;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.controlview.dialog.ConfirmDialog;
import com.iflytek.domain.bean.BgMusic;
import com.iflytek.domain.bean.Scene;
import com.iflytek.domain.bean.Tag;
import com.iflytek.uvoice.helper.SunflowerHelper;
import com.iflytek.common.util.ScreenUtil;
import com.iflytek.uvoice.utils.PreferenceUtil;

public class MatrixBgMusicSelectActivity extends AnimationActivity implements View.OnClickListener, BgMusicFragment.Callback {
    private ImageView backButton;
    private View cancelBgMusicView;
    private View localMusicView;
    private BgMusicNetFragment bgMusicFragment;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run first: it requests the no-title feature and sets the content view, and the
        // findViewById calls below depend on both.
        initWindow();
        backButton = (ImageView)findViewById(R.id.left_nav);
        backButton.setOnClickListener(this);
        initFragment();
        cancelBgMusicView = findViewById(R.id.cancel_bgmusic);
        cancelBgMusicView.setOnClickListener(this);
        localMusicView = findViewById(R.id.local_music);
        localMusicView.setOnClickListener(this);
        
        BgMusic bgMusic = (BgMusic) getIntent().getSerializableExtra("bgmusic");
        int from = getIntent().getIntExtra("from_type", 2);
        // The cancel option appears only when a current background music came in and from_type is
        // not the default 2. For example, music present with from_type 2 means the option stays
        // hidden.
        if (bgMusic != null && from != 2) {
            cancelBgMusicView.setVisibility(View.VISIBLE);
        } else {
            cancelBgMusicView.setVisibility(View.GONE);
        }
        SunflowerHelper.logEvent(this, "0203000_06");
        // the usage statement is shown only once
        boolean showProtocal = (Boolean) PreferenceUtil.get(this, "show_bg_protocal", true);
        if (showProtocal) {
            showProtocolDialog(false);
            PreferenceUtil.put(this, "show_bg_protocal", false);
        }
    }
    
    private void initWindow() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_matrix_bgmusic_select);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        Window window = this.getWindow();
        // Pins the window to the bottom at full screen width and dims what lies behind it by half.
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = ScreenUtil.getScreenWidth(this);
        wl.dimAmount = 0.5f;
        window.setAttributes(wl);
    }
    
    private void initFragment() {
        // After recreation the fragment manager has already restored the "net" fragment, so it is
        // reused and no second copy is added.
        if (getSupportFragmentManager().findFragmentByTag("net") instanceof BgMusicNetFragment) {
            bgMusicFragment = (BgMusicNetFragment) getSupportFragmentManager().findFragmentByTag("net");
            return;
        }
        Intent intent = getIntent();
        Tag tag = (Tag) intent.getSerializableExtra("tag");
        Scene scene = (Scene) intent.getSerializableExtra("scene");
        Tag category = (Tag) intent.getSerializableExtra("category");
        int from = intent.getIntExtra("from_type", 2);
        bgMusicFragment = new BgMusicNetFragment();
        Bundle args = new Bundle();
        if (tag != null) {
            args.putSerializable("tag", tag);
        }
        if (scene != null) {
            args.putSerializable("scene", scene);
        }
        if (category != null) {
            args.putSerializable("category", category);
        }
        // from_type is always passed, with 2 when the intent lacks it.
        args.putSerializable("from_type", from);
        bgMusicFragment.setArguments(args);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.container, bgMusicFragment, "net");
        // Allowing state loss lets the add go ahead even if the activity's state has already been
        // saved.
        ft.commitAllowingStateLoss();
    }
        
    @Override
    public void refreshPages(int from) {
        // The field keeps the network fragment even while the local fragment covers it.
        if ( bgMusicFragment != null) {
            bgMusicFragment.refreshPages(from);
        }
    }
    
    @Override
    public void onClick(View v) {
        if (v == backButton) {
            closeActivity();
        } else if (v == cancelBgMusicView) {
            confirmSelection();
        } else if (v == localMusicView) {
            showLocalMusic();
        }
    }
    
    public void showProtocolDialog(boolean finishOnCancel) {
        ConfirmDialog dialog = new ConfirmDialog(this, "背景音乐使用声明", getString(R.string.bg_music_protocal), "我已阅读，并遵守声明内容", "", false);
        dialog.showSingleButton();
        dialog.setContentGravity(Gravity.LEFT);
        dialog.setContentTextSize(getResources().getDimension(R.dimen.sp_11));
        // When finishOnCancel is false, the dialog cannot be cancelled, so only its single
        // acknowledge button closes it.
        if (!finishOnCancel) {
            dialog.setCancelable(false);
        }

        dialog.setListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirmed() {
            }

            @Override
            public void onCancelled() {
            }
        });
        dialog.show();
    }
    
    /**
     * 本地配乐页盖在网络配乐之上，返回键回到网络配乐
     */
    private void showLocalMusic() {
        BgMusicLocalFragment localFragment = new BgMusicLocalFragment();
        Bundle args = new Bundle();
        // The local list gets the same from_type, with the default 2, as the network list.
        args.putInt("from_type", getIntent().getIntExtra("from_type", 2));
        localFragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, localFragment)
                .addToBackStack(null).commitAllowingStateLoss();
    }

    private void closeActivity() {
        finish();
    }
    private void confirmSelection() {
        // Cancelling the music returns RESULT_OK with an intent that holds no extras, while the
        // back button finishes without setting any result.
        setResult(RESULT_OK, new Intent());
        finish();
    }
}
