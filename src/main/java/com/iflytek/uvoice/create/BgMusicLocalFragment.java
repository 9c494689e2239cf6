/*
 * Shows the background music stored on the device in a list, with a BgMusicPresenter doing the
 * work and reporting back through the MusicCallback methods. The presenter is created in
 * onActivityCreated and started by tryLazyLoad. Its results arrive in showLocalMusic or
 * onLocalMusicLoaded, which build or refresh the BgMusicAdapter and switch between the list and an
 * empty page inflated from a ViewStub. Tapping a row either adds the music or plays it, depending
 * on fromType. playingPosition carries the tapped row to onMusicStateChanged. The scan dialog is
 * opened when the presenter asks, updated with counts, and closed on error, on an empty result or
 * in onDestroy, which also releases the presenter.
 */
package com.iflytek.uvoice.create;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.iflytek.addubbing.R;
import com.iflytek.commonactivity.BaseFragment;
import com.iflytek.controlview.dialog.ConfirmDialog;
import com.iflytek.domain.bean.BgMusic;
import com.iflytek.uvoice.MusicPlayerManager;
import com.iflytek.uvoice.create.music.BgMusicPresenter;
import com.iflytek.uvoice.create.view.MusicCallback;
import com.iflytek.uvoice.helper.SunflowerHelper;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;

public class BgMusicLocalFragment extends BaseFragment implements View.OnClickListener,
        BgMusicAdapter.BgMusicListener, LocalMusicScanDialog.ScanListener, MusicCallback {

    // 控件
    private XRecyclerView recyclerView; // 列表
    private RecyclerView.LayoutManager layoutManager; // 布局管理器
    private BgMusicAdapter adapter; // 列表适配器

    private ViewStub emptyStub;
    private View emptyView;
    private TextView emptyTextView;

    private BgMusicPresenter presenter;

    // 扫描时的对话框
    private LocalMusicScanDialog scanDialog;

    /**
     * Set in onPlayClick just before playback starts and read only when state 1 arrives in
     * onMusicStateChanged; stays 0 until the first play click.
     */
    private int playingPosition; // 播放游标

    /**
     * 本地配乐的类型
     */
    private int fromType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = this.getArguments();
        if (arguments != null) {
            // Defaults to 2 when the key is absent; with no arguments at all the field keeps 0.
            // Only the value 1 changes behaviour, in onItemClick.
            fromType = arguments.getInt("from_type", 2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = LayoutInflater.from(hostActivity)
                .inflate(R.layout.bgmusic_fragment_layout, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 缺省布局
        emptyStub = (ViewStub) view.findViewById(R.id.emptyview_stub);
        // 列表
        recyclerView = (XRecyclerView) view.findViewById(R.id.bgmusic_xrv);
        layoutManager = new LinearLayoutManager(hostActivity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        // The whole local list is delivered at once, so paging is switched off.
        recyclerView.setLoadingMoreEnabled(false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Every presenter use in this class is null-checked, so before this line runs, or after
        // onDestroy clears it, loading, playing and adding silently do nothing.
        presenter = new BgMusicPresenter(hostActivity, this);
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * 更新缺省页
     */
    private void updateEmptyState(boolean isEmpty, boolean netEmpty) {
        // isEmpty true shows the empty page, with network-failure text when netEmpty is set and
        // the no-local-music text otherwise; false shows the list again.
        if (isEmpty) { // 空
            inflateEmptyView();
            // If the stub was missing and nothing could be inflated, the list is left exactly as
            // it was.
            if (emptyTextView == null || emptyView == null)
                return;
            if (netEmpty) {
                emptyTextView.setText(R.string.net_fail_tip);
            } else {
                emptyTextView.setText(R.string.no_localmusic);
            }
            recyclerView.setVisibility(View.GONE);

            // Clears the adapter's rows so stale entries do not reappear when the list is shown
            // again.
            if (adapter != null) {
                adapter.setMusics(null);
            }
            emptyView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 加载缺省布局
     */
    private void inflateEmptyView() {
        // A ViewStub can be inflated only once, so the stub reference is dropped after use and
        // later calls reuse emptyView; the empty view becomes the retry target handled in onClick.
        if (emptyView == null && emptyStub != null) {
            emptyView = emptyStub.inflate();
            emptyTextView = (TextView) emptyView.findViewById(R.id.empty_image);
            emptyView.setOnClickListener(this);
            emptyStub = null;
        }
    }

    @Override
    protected void onLazyLoad() {
        tryLazyLoad();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissScanDialog();
        if (presenter != null) {
            presenter.release();
            presenter = null;
        }
    }

    /**
     * 尝试加载本地配乐
     */
    public void tryLazyLoad() {
        // The event is logged only when a load is actually started.
        if (presenter != null) {
            presenter.start();
            SunflowerHelper.logEvent(hostActivity, "0203005_01");
        }
    }

    // 扫描对话框
    @Override
    public void showScanDialog() {
        scanDialog = new LocalMusicScanDialog(hostActivity, this);
        scanDialog.show();
    }

    @Override
    public void onScanError(int code, String msg) {
        // Errors are forwarded only while a scan dialog is open.
        if (scanDialog != null) {
            scanDialog.showError(code, msg);
        }
    }

    @Override
    public void showScanError() {
        // Closes the scan dialog before offering a retry; confirming runs tryLazyLoad again,
        // cancelling does nothing.
        dismissScanDialog();
        // 提示重新扫描
        ConfirmDialog errorDialog = new ConfirmDialog(hostActivity,
                getString(R.string.bgmusiclocal_scan_title),
                getString(R.string.bgmusiclocal_scan_error), "重试", "取消", false);
        errorDialog.setListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirmed() {
                tryLazyLoad();
            }

            @Override
            public void onCancelled() {}
        });
        errorDialog.show();
    }

    /**
     * 取消扫描对话框
     */
    private void dismissScanDialog() {
        if (scanDialog != null) {
            scanDialog.dismiss();
            scanDialog = null;
        }
    }

    @Override
    public void showLocalMusic(ArrayList<BgMusic> musics) {
        // A null or empty list starts a fresh scan instead of showing the empty page, and no
        // adapter is created.
        if (null == musics || musics.isEmpty()) {
            // 没有本地配乐时重新扫描
            tryLazyLoad();
            return;
        }
        // Always builds a new adapter, replacing any earlier one.
        adapter = new BgMusicAdapter(hostActivity, musics, this, fromType);
        recyclerView.setAdapter(adapter);
        updateEmptyState(false, false);
    }

    @Override
    public void onLocalMusicLoaded(ArrayList<BgMusic> musics) {
        // An empty result clears the rows, shows the no-local-music page and closes the scan
        // dialog.
        if (musics == null || musics.isEmpty()) {
            if (adapter != null) {
                adapter.setMusics(null);
            }
            updateEmptyState(true, false);
            dismissScanDialog();
            return;
        }
        // An existing adapter is reused and the list jumps back to the top so the new data is seen
        // from its first row.
        if (adapter == null) {
            adapter = new BgMusicAdapter(hostActivity, musics, this, fromType);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setMusics(musics);
            recyclerView.scrollToPosition(0);
        }
        updateEmptyState(false, false);
        // The scan dialog stays open here and shows the running count, reshown if hidden; for
        // example, 12 found songs call updateCount(12).
        if (scanDialog == null) {
            return;
        }
        if (!scanDialog.isShowing()) {
            scanDialog.show();
        }
        scanDialog.updateCount(musics.size());
    }

    @Override
    public void onMusicStateChanged(int statId) {
        // State 1 hands the adapter the tapped row and the current player; 0, 2 and 3 only redraw;
        // 4 redraws and then clears the player; any other value is ignored.
        switch (statId) {
            case 1:
                if (adapter != null) {
                    adapter.setPlayingPosition(playingPosition);
                    adapter.setPlayer(MusicPlayerManager.getInstance().getPlayer());
                    adapter.notifyDataSetChanged();
                }
                break;
            case 0:
            case 2:
            case 3:
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                break;
            case 4:
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                    adapter.setPlayer(null);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void showNoMusicDialog(final BgMusic music) {
        // Single-button dialog; confirming and cancelling both remove the music, so any way of
        // closing it drops the entry.
        ConfirmDialog dialog = new ConfirmDialog(hostActivity, getString(R.string.bgmusiclocal_select_title), getString(R.string.bgmusiclocal_select_nomusic), "知道了", "", false);
        dialog.showSingleButton();
        dialog.setListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirmed() {
                if (presenter != null) {
                    presenter.removeMusic(music);
                }
            }

            @Override
            public void onCancelled() {
                if (presenter != null) {
                    presenter.removeMusic(music);
                }
            }
        });
        dialog.show();
    }

    @Override
    public void notifyAdapterChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPlayClick(BgMusic music, int position) {
        if (presenter != null) {
            // The position is recorded only when playback can actually be requested.
            playingPosition = position;
            presenter.playLocalMusic(music, 0);
        }
    }

    @Override
    public void onItemClick(BgMusic music, int position) {
        // 来源类型为1时直接选用，否则试听
        if (1 == fromType) {
            // With fromType 1 a tap adds the music through onOptClick; every other type plays it
            // as a preview.
            onOptClick(music, position);
            return;
        }
        onPlayClick(music, position);
    }

    @Override
    public void onOptClick(BgMusic music, int position) {
        if (presenter != null) {
            presenter.addMusic(music);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the empty page is registered with this listener; it hides the empty page and
        // retries loading.
        if (view == emptyView) {
            updateEmptyState(false, false);
            tryLazyLoad();
        }
    }

    // 停止音乐播放
    @Override
    public void stopPlayback() {
        if (presenter != null) {
            presenter.pause();
        }
    }
}
