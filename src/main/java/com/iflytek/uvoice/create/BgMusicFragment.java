/*
 * Lists the background music of one category in pages of 20 and lets the user preview tracks
 * through the shared PlayerService, download them and pick one as the host's result. onLazyLoad
 * shows the cached first page, load requests a page, onResponse drops stale replies, and
 * showMusics fills the list shared with the adapter. Preview state lives in playItem and
 * playingPosition. At most one download runs at a time, tracked by downloadRequest and
 * downloadPosition, and its end is handled inside posted runnables. onDestroy cancels the list
 * request and the download and stops this page's preview.
 */
package com.iflytek.uvoice.create;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.iflytek.addubbing.R;
import com.iflytek.commonactivity.BaseFragment;
import com.iflytek.commonbizhelper.download.DownloadInfo;
import com.iflytek.commonbizhelper.download.DownloadListener;
import com.iflytek.commonbizhelper.download.DownloadManager;
import com.iflytek.commonbizhelper.download.DownloadTask;
import com.iflytek.commonbizhelper.download.request.DownloadRequest;
import com.iflytek.domain.bean.BgMusic;
import com.iflytek.domain.bean.Tag;
import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.iflytek.musicplayer.LocalMusicSource;
import com.iflytek.musicplayer.MediaPlayerWrapper.PlaybackState;
import com.iflytek.musicplayer.MediaSource;
import com.iflytek.musicplayer.PlayerService;
import com.iflytek.uvoice.helper.CacheManager;
import com.iflytek.uvoice.helper.PlayerHelper;
import com.iflytek.uvoice.http.request.BgMusicListRequest;
import com.iflytek.uvoice.http.result.Bgmusics_qry_by_categResult;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;

/**
 * 网络配乐的一个分类页：按分类分页加载配乐，试听，下载并选用
 */
public class BgMusicFragment extends BaseFragment implements BgMusicAdapter.BgMusicListener, RequestListener, DownloadListener {

    /**
     * 一页开始播放时通知宿主，停止其它页的播放
     */
    public interface Callback {
        /**
         * Called from onPlayClick only when the host activity implements this interface.
         */
        void refreshPages(int curPlaying);
    }

    private Tag tag;
    /**
     * Position of this page among the host's pages, passed to refreshPages.
     */
    private int index;
    /**
     * Read from the arguments and defaulting to 2; the value 1 makes a row tap pick the music
     * instead of previewing it.
     */
    private int fromType;

    private XRecyclerView recyclerView;
    private BgMusicAdapter adapter;
    private ViewStub emptyStub;
    private View emptyView;
    private TextView emptyTextView;

    private Bgmusics_qry_by_categResult data = new Bgmusics_qry_by_categResult();
    private ArrayList<BgMusic> musics = new ArrayList<>();
    private BgMusicListRequest request;
    private int requestPage;

    /**
     * Compared by reference with the player's current source, so only the source created here
     * counts as this page's playback.
     */
    private MediaSource playItem;
    /**
     * Row of the last preview started here, or -1 before any preview.
     */
    private int playingPosition = -1;
    /**
     * Non-null while a download runs; another download is refused until onDownloadEnd clears it.
     */
    private DownloadRequest downloadRequest;
    private int downloadPosition = -1;

    /**
     * Packs the arguments that onCreate reads back under the keys tag, index and from_type.
     */
    public static BgMusicFragment newInstance(Tag tag, int index, int fromType) {
        BgMusicFragment fragment = new BgMusicFragment();
        Bundle args = new Bundle();
        args.putSerializable("tag", tag);
        args.putInt("index", index);
        args.putInt("from_type", fromType);
        fragment.setArguments(args);
        return fragment;
    }

    private final BroadcastReceiver playReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            tag = (Tag) args.getSerializable("tag");
            index = args.getInt("index");
            fromType = args.getInt("from_type", 2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bgmusic_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emptyStub = (ViewStub) view.findViewById(R.id.emptyview_stub);
        recyclerView = (XRecyclerView) view.findViewById(R.id.bgmusic_xrv);
        recyclerView.setLayoutManager(new LinearLayoutManager(hostActivity, LinearLayoutManager.VERTICAL, false));
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onLoadMore() {
                load(requestPage + 1);
            }
        });
        // The adapter receives the musics list itself, so showMusics changes that list in place.
        adapter = new BgMusicAdapter(hostActivity, musics, this, fromType);
        recyclerView.setAdapter(adapter);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.iflytek.somusicbeta.playstatechanged");
        filter.addAction("com.iflytek.somusicbeta.playbackcomplete");
        filter.addAction("com.iflytek.somusicbeta.playbackerror");
        LocalBroadcastManager.getInstance(hostActivity).registerReceiver(playReceiver, filter);
    }

    @Override
    protected void onLazyLoad() {
        // Without a tag there is no cache lookup and no request, since both need the tag name.
        if (tag == null) {
            return;
        }
        Bgmusics_qry_by_categResult cache = CacheManager.getBgMusicResult(tag.getTagName());
        if (cache != null && cache.size() > 0) {
            showMusics(cache, true);
        }
        load(0);
    }

    private void load(int page) {
        cancelRequest();
        requestPage = page;
        // The boolean argument is true only for the first page.
        request = new BgMusicListRequest(page, 20, page == 0, this, tag.getTagName());
        request.start(hostActivity);
    }

    private void cancelRequest() {
        if (request != null) {
            request.cancelRequest();
            request = null;
        }
    }

    @Override
    public void onResponse(Response response, int errorCode) {
        // Only the reply to the request currently held is processed; replies to cancelled or
        // replaced requests are ignored.
        if (response == null || response.getHttpRequest() != request) {
            return;
        }
        request = null;
        Bgmusics_qry_by_categResult result = (Bgmusics_qry_by_categResult) response;
        // A failed later page reports LOAD_FAILED for a server-side failure and LOAD_NETWORK_ERROR
        // for a non-zero errorCode. A failed first page shows the empty view only when no rows,
        // cached or fresh, are listed.
        if (errorCode != 0 || !result.requestSuccess()) {
            if (requestPage > 0) {
                recyclerView.loadMoreComplete(errorCode == 0 ? XRecyclerView.LOAD_FAILED : XRecyclerView.LOAD_NETWORK_ERROR);
            } else if (musics.isEmpty()) {
                showEmpty(errorCode != 0);
            }
            return;
        }
        if (requestPage == 0) {
            // Only page 0 is stored, which is what onLazyLoad reads before it sends a request.
            CacheManager.saveBgMusicResult(result, tag.getTagName());
        }
        showMusics(result, requestPage == 0);
        if (requestPage > 0) {
            recyclerView.loadMoreComplete(XRecyclerView.LOAD_OK);
        }
    }

    private void showMusics(Bgmusics_qry_by_categResult result, boolean firstPage) {
        // A first page starts a new collector and clears the list, replacing any cached rows.
        if (firstPage) {
            data = new Bgmusics_qry_by_categResult();
            musics.clear();
        }
        data.addList(result.bgmusics);
        data.total_count = result.total_count;
        if (result.bgmusics != null) {
            musics.addAll(result.bgmusics);
        }
        adapter.notifyDataSetChanged();
        // Turns off load-more once the collected data reports no further pages.
        recyclerView.setNoMore(!data.hasMore());
        if (musics.isEmpty()) {
            showEmpty(false);
        } else if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    private void showEmpty(boolean netFail) {
        // A ViewStub inflates only once, so the stub is set to null and later calls reuse the
        // inflated view; tapping that view reloads page 0.
        if (emptyView == null && emptyStub != null) {
            emptyView = emptyStub.inflate();
            emptyTextView = (TextView) emptyView.findViewById(R.id.empty_image);
            emptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    load(0);
                }
            });
            emptyStub = null;
        }
        if (emptyView != null) {
            emptyTextView.setText(netFail ? R.string.net_fail_tip : R.string.no_resource_try_click_again);
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * 本页的配乐正在播放时停止，返回是否停止了
     */
    public boolean stopIfPlaying() {
        PlayerService service = PlayerHelper.getService();
        // Because the comparison is by reference, a different source started elsewhere makes this
        // return false and keeps playing.
        if (service != null && playItem != null && service.getCurrentSource() == playItem) {
            PlaybackState state = service.getPlayState();
            // Only these four states count as active; in any other state the player is left alone
            // and the method returns false.
            if (state == PlaybackState.OPENING || state == PlaybackState.PREPARE
                    || state == PlaybackState.PLAYING || state == PlaybackState.PAUSED) {
                service.stop();
                return true;
            }
        }
        return false;
    }

    @Override
    public void onPlayClick(BgMusic music, int position) {
        PlayerService service = PlayerHelper.getService();
        if (service == null) {
            return;
        }
        // Tapping the row that is previewing stops it; if that row has already finished playing,
        // the tap starts it again.
        if (position == playingPosition && stopIfPlaying()) {
            return;
        }
        playingPosition = position;
        // A downloaded track plays from its local file and any other track from audio_url; every
        // play builds a fresh source.
        playItem = new LocalMusicSource(music.isDownload() ? music.getFilePath() : music.audio_url);
        adapter.setPlayingPosition(position);
        adapter.setPlayer(playItem);
        service.play(playItem);
        adapter.notifyDataSetChanged();
        // Lets the host stop previews on other pages, passing this page's index.
        if (hostActivity instanceof Callback) {
            ((Callback) hostActivity).refreshPages(index);
        }
    }

    @Override
    public void onItemClick(BgMusic music, int position) {
        // 来源类型为1时直接选用，否则试听
        if (1 == fromType) {
            selectMusic(music);
            return;
        }
        onPlayClick(music, position);
    }

    @Override
    public void onOptClick(BgMusic music, int position) {
        // The action button picks a track that is already downloaded. For any other track it
        // starts a download only if none is running, so taps during a download are ignored.
        if (music.isDownload()) {
            selectMusic(music);
        } else if (downloadRequest == null) {
            downloadPosition = position;
            downloadRequest = new DownloadRequest(music.music_id, music.audio_url, music.getFileName(), music.getFileDir());
            DownloadManager.getInstance().start(hostActivity, downloadRequest, this, null);
            // The row is set to state 1 when the download starts, and onDownloadEnd sets it back
            // to 0.
            adapter.updateProgress(1, position);
        }
    }

    private void selectMusic(BgMusic music) {
        // Any preview from this page is stopped before the host finishes.
        stopIfPlaying();
        Intent intent = new Intent();
        intent.putExtra("bgmusic", music);
        intent.putExtra("category", tag);
        hostActivity.setResult(Activity.RESULT_OK, intent);
        hostActivity.finish();
    }

    @Override
    public void onStart(DownloadTask task, DownloadInfo info) {
    }

    @Override
    public void onProgress(DownloadTask task, final long current, final long total, DownloadInfo info) {
        postToMainThread(new Runnable() {
            @Override
            public void run() {
                // For example, a current of 512 and a total of 2048 give 51200 / 2048 = 25
                // percent; the multiplication stays in long, and a total of 0 is skipped to avoid
                // dividing by zero.
                if (adapter != null && total > 0) {
                    adapter.setProgress((int) (current * 100 / total));
                }
            }
        });
    }

    @Override
    public void onComplete(DownloadTask task, DownloadInfo info) {
        // Errors pass a string resource and a successful download passes 0, which suppresses the
        // toast.
        onDownloadEnd(0);
    }

    @Override
    public void onError(DownloadTask task, int errorCode, DownloadInfo info) {
        onDownloadEnd(R.string.bgmusic_download_failed);
    }

    private void onDownloadEnd(final int errorRes) {
        postToMainThread(new Runnable() {
            @Override
            public void run() {
                // Clearing the request allows the next download, and the row at downloadPosition
                // goes back to state 0.
                downloadRequest = null;
                if (adapter != null) {
                    adapter.updateProgress(0, downloadPosition);
                }
                // The toast needs a host activity, so a null hostActivity skips it.
                if (errorRes != 0 && hostActivity != null) {
                    showToastResId(errorRes);
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(playReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelRequest();
        // A running download is cancelled and its field cleared, and any active preview from this
        // page is stopped.
        if (downloadRequest != null) {
            DownloadManager.getInstance().cancel(downloadRequest);
            downloadRequest = null;
        }
        stopIfPlaying();
    }
}
