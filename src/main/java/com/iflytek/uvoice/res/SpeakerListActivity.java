/*
 * Lists the speakers for the Tag passed in the "speaker_tag" extra and lets each row preview that
 * speaker's audio. createPageDelegate reads the tag, creates the adapter, registers a local
 * receiver for player broadcasts and starts the SpeakersRequest, all before the delegate's
 * createView builds the views. The response hides the loading view, then either refreshes the
 * adapter or shows the error view. Play buttons go through playUrl to the shared PlayerService.
 * Every matching broadcast redraws all rows, so updatePlayButton can show each row's state.
 * onPause stops a track started here, and onDestroy removes the receiver.
 */
package com.iflytek.uvoice.res;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.DraweeView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.addubbing.R;
import com.iflytek.controlview.DensityUtils;
import com.iflytek.common.util.StringUtil;
import com.iflytek.commonactivity.ActivityDelegate;
import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.commonbizhelper.image.ImageLoader;
import com.iflytek.controlview.dialog.LoadingDialog;
import com.iflytek.domain.bean.Label;
import com.iflytek.domain.bean.Speaker;
import com.iflytek.domain.bean.Tag;
import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.iflytek.musicplayer.LocalMusicSource;
import com.iflytek.musicplayer.MediaSource;
import com.iflytek.musicplayer.PlayerService;
import com.iflytek.musicplayer.MediaPlayerWrapper.PlaybackState;
import com.iflytek.uvoice.helper.LabelContext;
import com.iflytek.uvoice.helper.PlayButton;
import com.iflytek.uvoice.helper.PlayerHelper;
import com.iflytek.uvoice.http.request.SpeakersRequest;
import com.iflytek.uvoice.http.result.SpeakersRequestResult;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

public class SpeakerListActivity extends BaseTitleActivity implements PtrHandler {

    private XRecyclerView speakerList;
    private PtrClassicFrameLayout refreshLayout;
    private View errorLayout;
    private View loadingLayout;
    private AnimationDrawable loadingAnimation;
    private Tag tag;
    private List<Speaker> speakers;
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected ActivityDelegate createPageDelegate() {
        // The tag must be present: loadSpeakers and getTitle both call getTagName on it.
        tag = (Tag) getIntent().getSerializableExtra("speaker_tag");

        adapter = new SpeakerAdapter();
        registerPlayReceiver();

        // This first call runs before createView assigns errorLayout, so its view toggling is
        // skipped by the null check in loadSpeakers. The response callback, however, uses the
        // views directly.
        loadSpeakers();
        return new ActivityDelegate(this) {
            @Override
            protected View createView() {
                View view = View.inflate(SpeakerListActivity.this, R.layout.speaker_list_layout, null);
                //网络错误
                errorLayout = view.findViewById(R.id.layout_networking_error);
                errorLayout.findViewById(R.id.reload).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadSpeakers();
                    }
                });
                //加载框
                loadingLayout = view.findViewById(R.id.layout_loading);
                loadingAnimation = (AnimationDrawable) loadingLayout.findViewById(R.id.hourglass).getBackground();
                // Started here because the first loadSpeakers call could not start it.
                loadingAnimation.start();

                speakerList = (XRecyclerView) view.findViewById(R.id.sample_tab_rv);
                speakerList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
                speakerList.setHasFixedSize(false);
                // The whole list arrives in one response, so paging is off.
                speakerList.setLoadingMoreEnabled(false);
                speakerList.setAdapter(adapter);

                refreshLayout = (PtrClassicFrameLayout) view.findViewById(R.id.rotate_header_web_view_frame);
                refreshLayout.disableWhenHorizontalMove(true);
                refreshLayout.setLastUpdateTimeRelateObject(this);
                refreshLayout.setKeepHeaderWhenRefresh(true);
                // checkCanDoRefresh always returns false, so this handler never gets a refresh to
                // begin.
                refreshLayout.setPtrHandler(SpeakerListActivity.this);
                //在线客服

                view.findViewById(R.id.btn_custom_service).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SharePlatformDialog dialog = new SharePlatformDialog(activity, null);
                        dialog.show();
                    }
                });
                return view;
            }

            @Override
            public void onHostActivityResult(int requestCode, int resultCode, Intent data) {
            }

            @Override
            public CharSequence getTitle() {
                return tag.getTagName();
            }

            @Override
            public void onDialogAction(LoadingDialog dialog, int requestCode) {

            }

            @Override
            public void onCancel(DialogInterface dialog) {

            }

        };

    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // Always false, so pull to refresh never starts and onRefreshBegin stays empty.
        return false;
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {

    }

    @Override
    protected void onRightNavClick() {

    }

    @Override
    protected void onPause() {

        super.onPause();
        // Stops the preview when the page leaves the foreground; stopIfPlaying only acts on the
        // track this page started.
        stopIfPlaying();
    }

    @Override
    protected void onDestroy() {
        unregisterPlayReceiver();
        super.onDestroy();
    }

    private Speaker selectedSpeaker;

    private void loadSpeakers() {
        // Status 0 counts as success. A null or empty speaker list is shown with the same error
        // view as a failed request, and the reload button calls loadSpeakers again.
        SpeakersRequest request = new SpeakersRequest("2", tag.getTagName(), new RequestListener() {
            @Override
            public void onResponse(Response response, int status) {
                loadingLayout.setVisibility(View.GONE);
                loadingAnimation.stop();
                if (status == 0) {
                    speakers = ((SpeakersRequestResult) response).speakers;
                    if (speakers == null || speakers.size() == 0) {
                        errorLayout.setVisibility(View.VISIBLE);
                    } else {
                        adapter.notifyDataSetChanged();
                    }

                } else {
                    errorLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        request.start(this);
        // Null only on the first call from createPageDelegate; on a reload it swaps the error view
        // back to the loading view.
        if (errorLayout != null) {
            errorLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
            loadingAnimation.start();
        }
    }

    /**
     * On Jelly Bean and later, the background is a drawable built from the label's rgb value.
     * Older levels lack setBackground, so they fall back to the context's default color. A blank
     * label text leaves the view's current text unchanged.
     */
    public static void bindLabel(LabelContext labelContext, Label label, TextView commentTagsView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            commentTagsView.setBackground(labelContext.getBackgroundDrawable(label.rgb));
        } else {
            commentTagsView.setBackgroundColor(Color.parseColor(labelContext.getDefaultColor()));
        }

        if (StringUtil.isNotBlank(label.text)) {
            commentTagsView.setText(label.text);
        }
    }

    /**
     * A row counts as active only when all of these hold: a track was started here, the service
     * exists, selectedSpeaker is the same object as the button's tag, and the service's current
     * source name equals that speaker's audio_url. An active row shows a spinner while OPENING or
     * PREPARE and the progress while PLAYING; every other case shows the start icon. Example: with
     * speaker A selected and A's url PLAYING, A's row shows progress and every other row shows the
     * start icon.
     */
    private void updatePlayButton(PlayButton holder) {
        boolean play = false;
        boolean pause = false;
        holder.setPauseBgImg(R.drawable.list_play_pause);
        if (currentTrack != null) {
            PlayerService service = PlayerHelper.getService();
            if (service != null) {
                MediaSource source = service.getCurrentSource();
                PlaybackState mState = service.getPlayState();
                if(null!=source && selectedSpeaker!=null && selectedSpeaker == holder.getTag() && source.getName().equals(selectedSpeaker.audio_url)) {
                    if (mState == PlaybackState.OPENING || mState == PlaybackState.PREPARE) {
                        play = false;
                        pause = true;
                    } else if (mState == PlaybackState.PLAYING) {
                        play = true;
                        pause = false;
                    } else {
                        play = false;
                        pause = false;
                    }
                }
            }
        }
        if (play) {
            holder.setPlayProgress(PlayerHelper.getService().getProgress());
        } else if (pause) {
            holder.showLoading();
        } else {
            holder.setPlayStatusIcon(R.drawable.anchor_list_play_start);
        }
    }

    /**
     * The last source handed to the service by playUrl; stopIfPlaying compares it by identity.
     */
    protected MediaSource currentTrack;


    protected void stopIfPlaying() {
        PlayerService service = PlayerHelper.getService();
        if (service != null) {
            MediaSource source = service.getCurrentSource();
            PlaybackState mState = service.getPlayState();
            // Reference comparison: only the exact source object made by playUrl counts, so
            // playback started elsewhere with another source object is left running.
            if (source == currentTrack &&
                    (mState == PlaybackState.OPENING ||
                            mState == PlaybackState.PLAYING ||
                            mState == PlaybackState.PREPARE ||
                            mState == PlaybackState.PAUSED)) {
                service.stop();
            }
        }
    }
    /**
     * Returns 1 when it starts playing url. Returns 0 when url is already the current source in
     * OPENING, PREPARE or PLAYING, in which case the tap acts as a stop. Returns -1 for a blank
     * url or no service. Example: tapping a row whose audio is playing stops it (0); tapping it
     * again while stopped or paused plays it from a new source (1).
     */
    protected int playUrl(String url) {
        if (!StringUtil.isBlank((CharSequence) url)) {
            PlayerService service = PlayerHelper.getService();
            if (service != null) {
                PlaybackState mState = service.getPlayState();
                MediaSource source = service.getCurrentSource();
                if (source != null && url.equals(source.getName())) {
                    if (mState == PlaybackState.OPENING || mState == PlaybackState.PREPARE || mState == PlaybackState.PLAYING) {
                        service.stop();
                    } else {
                        currentTrack = new LocalMusicSource(url);
                        service.play(currentTrack);
                        return 1;
                    }
                    return 0;
                } else {
                    currentTrack = new LocalMusicSource(url);
                    service.play(currentTrack);
                    return 1;
                }
            }
        }
        return -1;
    }


    /**
     * The intent's contents are never read: any broadcast with a non-null action redraws every
     * row, once the service and adapter exist.
     */
    private BroadcastReceiver playStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();
            PlayerService service = PlayerHelper.getService();
            if (intentAction != null && service!=null && adapter!=null) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    private void registerPlayReceiver() {
        IntentFilter f = new IntentFilter();
        f.addAction("com.iflytek.somusicbeta.playstatechanged");
        f.addAction("com.iflytek.somusicbeta.playbackcomplete");
        f.addAction("com.iflytek.somusicbeta.playbackerror");
        f.addAction("com.iflytek.somusicbeta.volchenged");
        f.addAction("com.iflytek.somusicbeta.buffering");
        f.addAction("com.iflytek.somusicbeta.playbackprepare");
        f.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        f.addAction("com.iflytek.woting.phone");

        // Registered with LocalBroadcastManager, so only broadcasts sent in this process through
        // that manager arrive.
        LocalBroadcastManager.getInstance(this).registerReceiver(playStateReceiver, f);
    }

    private void unregisterPlayReceiver() {
        // The field is set at declaration, so this check always passes.
        if (playStateReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(playStateReceiver);
        }
    }

    private class SpeakerViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView headerImage;
        TextView nameView;
        TextView introView;
        TextView tagView;
        PlayButton playButton;

        public SpeakerViewHolder(View itemView) {
            super(itemView);
            headerImage = (SimpleDraweeView) itemView.findViewById(R.id.header_img);
            nameView = (TextView) itemView.findViewById(R.id.name);
            introView = (TextView) itemView.findViewById(R.id.speaker_intro);
            tagView = (TextView) itemView.findViewById(R.id.anchor_tag);
            playButton = (PlayButton) itemView.findViewById(R.id.play);
        }
    }

    private class SpeakerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SpeakerViewHolder(getLayoutInflater().inflate(R.layout.speaker_item, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // position is captured at bind time, and both click listeners below use that value.
            final Speaker speaker = speakers.get(position);
            SpeakerViewHolder speakerHolder = (SpeakerViewHolder) holder;

            if (StringUtil.isNotBlank(speaker.img_url)) {
                ImageLoader.load((DraweeView) speakerHolder.headerImage, speaker.img_url);
            } else {
                speakerHolder.headerImage.setImageURI((Uri) null);
            }
            speakerHolder.nameView.setText(speaker.speaker_name);
            speakerHolder.introView.setText(speaker.speaker_specialty);

            // Only the first label is shown. Without a label, the text and background are cleared
            // so a reused row does not keep the previous speaker's label.
            if (speaker.labels != null && !speaker.labels.isEmpty() && speaker.labels.get(0) != null) {
                bindLabel(new LabelContext(SpeakerListActivity.this), speaker.labels.get(0), speakerHolder.tagView);
            } else {
                speakerHolder.tagView.setText("");
                speakerHolder.tagView.setBackgroundResource(0);
            }
            speakerHolder.playButton.setPlayStatusIcon(R.drawable.anchor_list_play_start);
            speakerHolder.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Recorded before playing, so updatePlayButton can match this row when the
                    // redraw broadcast comes.
                    selectedSpeaker = speakers.get(position);
                    playUrl(selectedSpeaker.audio_url);
                }
            });
            speakerHolder.playButton.setContentSize(DensityUtils.dpToPx(42.0F, SpeakerListActivity.this));
            // The tag must be set before updatePlayButton, which matches it against
            // selectedSpeaker by identity.
            speakerHolder.playButton.setTag(speaker);
            updatePlayButton(speakerHolder.playButton);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(SpeakerListActivity.this, MatrixVirtualAnchorDetailActivity.class);
                    // The list is copied into a new ArrayList and passed with the tapped index, so
                    // the detail page can start at this speaker.
                    intent.putExtra("speakers", new ArrayList<>(speakers));
                    intent.putExtra("index", position);
                    startActivityWithAnim(intent, R.anim.push_left_in, R.anim.push_right_out);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Zero until the first successful response sets speakers.
            return speakers == null ? 0 : speakers.size();
        }
    }
}
