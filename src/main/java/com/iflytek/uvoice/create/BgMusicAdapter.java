/*
 * Binds background music entries to a RecyclerView in one of two layouts chosen once by
 * layoutType: 1 gives the simple create row, any other value gives the advance row with an extra
 * action button. Each bind fills name, source and duration and caches on the BgMusic whether its
 * name fits the title width. It also sets the play button from the shared player service when the
 * row is playingPosition and the service's current source is this adapter's player. The advance
 * row shows a download percentage for the row set through updateProgress and setProgress, or else
 * a use or download button. Taps go to the BgMusicListener with the bound position.
 */
package com.iflytek.uvoice.create;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.addubbing.R;
import com.iflytek.common.util.DateUtil;
import com.iflytek.controlview.DensityUtils;
import com.iflytek.common.util.ScreenUtil;
import com.iflytek.common.util.StringUtil;
import com.iflytek.domain.bean.BgMusic;
import com.iflytek.musicplayer.MediaPlayerWrapper;
import com.iflytek.musicplayer.MediaSource;
import com.iflytek.musicplayer.PlayerService;
import com.iflytek.uvoice.helper.PlayButton;
import com.iflytek.uvoice.helper.PlayerHelper;

import java.util.ArrayList;

public class BgMusicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holder for layoutType 1, with a 40dp play button; it reads the adapter's context field,
     * which the constructor sets before any holder is created.
     */
    public class CreateBgMusicHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public PlayButton playButton;
        public TextView srcView;
        public ImageView playAnimView;
        public TextView durationView;

        public CreateBgMusicHolder(View itemView) {
            super(itemView);

            nameView = (TextView) itemView.findViewById(R.id.name);
            playButton = (PlayButton) itemView.findViewById(R.id.play);
            playButton.setContentSize(DensityUtils.dpToPx(40.0F, context));
            srcView = (TextView) itemView.findViewById(R.id.src);
            durationView = (TextView) itemView.findViewById(R.id.duration);
            playAnimView = (ImageView) itemView.findViewById(R.id.play_anim);
        }

    }

    /**
     * Holder for any other layoutType, with a 36dp play button and an action view that shows use,
     * download or a progress percentage.
     */
    public class AdvanceBgMusicHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public PlayButton playButton;
        private final TextView optView;
        public TextView srcView;
        public ImageView playAnimView;
        public TextView durationView;

        public AdvanceBgMusicHolder(View itemView) {
            super(itemView);

            nameView = (TextView) itemView.findViewById(R.id.name);
            playButton = (PlayButton) itemView.findViewById(R.id.play);
            playButton.setContentSize(DensityUtils.dpToPx(36.0F, context));
            optView = (TextView) itemView.findViewById(R.id.tv_opt);
            srcView = (TextView) itemView.findViewById(R.id.src);
            durationView = (TextView) itemView.findViewById(R.id.duration);
            playAnimView = (ImageView) itemView.findViewById(R.id.play_anim);
        }

    }

    public interface BgMusicListener {
        void onPlayClick(BgMusic music, int position);
        void onItemClick(BgMusic music, int position);
        void onOptClick(BgMusic music, int position);
    }

    private ArrayList<BgMusic> musics;
    /**
     * -1 matches no row, so no play state shows until setPlayingPosition is called.
     */
    private int playingPosition = -1;
    private Context context;
    private LayoutInflater inflater;
    private MediaSource player;
    private BgMusicListener listener;
    /**
     * Set only in the constructor, so onCreateViewHolder and onBindViewHolder always agree on
     * which holder class to cast to.
     */
    private int layoutType;
    /**
     * Screen width minus the row's fixed parts: 96dp for layout 1, 148dp otherwise; e.g. a 1080px
     * screen at density 3 gives 1080-288=792 or 1080-444=636 pixels.
     */
    private int maxTitleWidth;
    /**
     * Percentage shown on the advance row at progressPosition while progressState is 1.
     */
    private int progress;
    /**
     * Only state 1 changes the row's display; any other value shows the normal action button.
     */
    private int progressState = 0;
    private int progressPosition = -1;

    public BgMusicAdapter(Context context, ArrayList<BgMusic> musics,
            BgMusicListener listener, int layoutType) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.musics = musics;
        this.listener = listener;
        this.layoutType = layoutType;
        if (1 == layoutType) {
            maxTitleWidth = ScreenUtil.getScreenWidth(context) - DensityUtils.dpToPx(96.0F, context);
        } else {
            maxTitleWidth = ScreenUtil.getScreenWidth(context) - DensityUtils.dpToPx(148.0F, context);
        }
    }

    public void setPlayingPosition(int position) {
        playingPosition = position;
    }

    public void setPlayer(MediaSource player) {
        this.player = player;
    }

    /**
     * Refreshes only when state or position actually changes, and also redraws the previous row
     * when the position moves so it drops its percentage; e.g. moving from row 2 to row 5 notifies
     * both 2 and 5.
     */
    public void updateProgress(int state, int position) {
        if (state != progressState || position != progressPosition) {
            int oldPosition = progressPosition;
            this.progressPosition = position;
            this.progressState = state;
            if (oldPosition != position && oldPosition >= 0) {
                notifyItemChanged(oldPosition);
            }
            notifyItemChanged(position);
        }
    }

    /**
     * Stores the percentage and redraws just the progress row instead of the whole list.
     */
    public void setProgress(int progress){
        this.progress = progress;
        notifyItemChanged(progressPosition);
    }

    public void setMusics(ArrayList<BgMusic> musics) {
        // Compares references, so passing the same list instance, even with changed contents,
        // triggers no refresh.
        if (this.musics != musics) {
            this.musics = musics;
            this.notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (1 == layoutType) {
            View rootV = inflater.inflate(R.layout.create_bgmusic_item, parent,false);
            holder = new CreateBgMusicHolder(rootV);
        } else {
            View rootV = inflater.inflate(R.layout.advance_bgmusic_item, parent,false);
            holder = new AdvanceBgMusicHolder(rootV);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder != null) {
            if (1 == layoutType) {
                bindCreateHolder((CreateBgMusicHolder)holder, position);
            } else {
                bindAdvanceHolder((AdvanceBgMusicHolder)holder, position);
            }
        }
    }

    private void bindCreateHolder(CreateBgMusicHolder createHolder, final int position) {
        final BgMusic music = musics.get(position);
        createHolder.nameView.setText(music.music_name);
        // 判断是否显示翻滚动画
        updateShowPlayAnim(music, createHolder.nameView);
        // The source line uses the author if present; without one, type 0 music is credited to the
        // app name and other types hide the line.
        if (StringUtil.isNotBlank(music.author)) {
            createHolder.srcView.setText(String.format(context.getString(R.string.bgmusic_src), music.author));
            createHolder.srcView.setVisibility(View.VISIBLE);
        } else {
            if (music.mType == 0) {
                createHolder.srcView.setText(String.format(context.getString(R.string.bgmusic_src), context.getString(R.string.app_name)));
                createHolder.srcView.setVisibility(View.VISIBLE);
            } else {
                createHolder.srcView.setVisibility(View.GONE);
            }
        }
        // For TYPE_LOCAL the stored duration is multiplied by 1000 before formatting while other
        // types pass unchanged, e.g. a local 125 becomes 125000; a zero or negative duration hides
        // the view.
        if (music.audio_duration > 0) {
            createHolder.durationView.setVisibility(View.VISIBLE);
            createHolder.durationView.setText(DateUtil.formatSecondsClock(music.mType == BgMusic.TYPE_LOCAL ? music.audio_duration * 1000L : music.audio_duration));
        } else {
            createHolder.durationView.setVisibility(View.GONE);
        }
        // The play state is set before the click listeners are attached; each listener captures
        // this row's music and position.
        updatePlayState(music, createHolder.playButton, createHolder.playAnimView, position);
        createHolder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPlayClick(music, position);
                }
            }
        });
        createHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(music, position);
                }
            }
        });
    }

    private void bindAdvanceHolder(AdvanceBgMusicHolder advanceHolder, final int position) {
        final BgMusic music = musics.get(position);
        advanceHolder.nameView.setText(music.music_name);
        // 判断是否显示翻滚动画
        updateShowPlayAnim(music, advanceHolder.nameView);
        if (StringUtil.isNotBlank(music.author)) {
            advanceHolder.srcView.setText(String.format(context.getString(R.string.bgmusic_src), music.author));
            advanceHolder.srcView.setVisibility(View.VISIBLE);
        } else {
            if (music.mType == 0) {
                advanceHolder.srcView.setText(String.format(context.getString(R.string.bgmusic_src), context.getString(R.string.app_name)));
                advanceHolder.srcView.setVisibility(View.VISIBLE);
            } else {
                advanceHolder.srcView.setVisibility(View.GONE);
            }
        }
        if (music.audio_duration > 0) {
            advanceHolder.durationView.setVisibility(View.VISIBLE);
            advanceHolder.durationView.setText(DateUtil.formatSecondsClock(music.mType == BgMusic.TYPE_LOCAL ? music.audio_duration * 1000L : music.audio_duration));
        } else {
            advanceHolder.durationView.setVisibility(View.GONE);
        }
        updatePlayState(music, advanceHolder.playButton, advanceHolder.playAnimView, position);
        advanceHolder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPlayClick(music, position);
                }
            }
        });
        advanceHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(music, position);
                }
            }
        });
        advanceHolder.optView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onOptClick(music, position);
                }
            }
        });

        // Only the row at progressPosition with state 1 shows the red percentage with its
        // background removed; e.g. progress 45 reads 45%. Every other case falls back to the use
        // or download button, which also resets recycled rows.
        if (progressPosition == position) {
            if (progressState == 1) {
                advanceHolder.optView.setText(progress + "%");
                advanceHolder.optView.setTextColor(context.getResources().getColor(R.color.color_e00505));
                advanceHolder.optView.setBackgroundResource(0);
            } else {
                updateActionButton(advanceHolder.optView, music);
            }
        } else {
            updateActionButton(advanceHolder.optView, music);
        }
    }
    /**
     * 判断背景音乐名字是否显示翻滚
     *
     */
    private void updateShowPlayAnim(BgMusic music, TextView nameView){
        // A negative mShowPlayAnim means not yet measured; the result is cached on the music
        // object, so each name is measured once with this view's paint. A name wider than
        // maxTitleWidth stores 0, otherwise 1; e.g. 500px against 636px stores 1.
        if (music != null && music.mShowPlayAnim < 0) {
            int width = (int) nameView.getPaint().measureText(music.music_name);
            if (width > maxTitleWidth) {
                music.mShowPlayAnim = 0;
            } else {
                music.mShowPlayAnim = 1;
            }
        }
    }

    private void updateActionButton(TextView actionButton,BgMusic music) {
        // Downloaded music and type 1 music get the white 使用 button on the use shape; all others
        // get the red 下载 button on the download shape.
        if (music.isDownload() || music.mType == 1) {
            actionButton.setText("使用");
            actionButton.setTextColor(context.getResources().getColor(R.color.white));
            actionButton.setBackgroundResource(R.drawable.shape_bgmusic_use);
        } else {
            actionButton.setText("下载");
            actionButton.setTextColor(context.getResources().getColor(R.color.color_e00505));
            actionButton.setBackgroundResource(R.drawable.shape_bgmusic_download);
        }
    }

    /**
     * Only the row at playingPosition can show activity, and only when this adapter's player is
     * the same object as the service's current source; if another source is playing, every row
     * shows the start icon. OPENING and PREPARE show loading, PLAYING shows progress.
     */
    private void updatePlayState(BgMusic music, PlayButton playButton, ImageView playAnim, int position) {
        boolean showProgress = false;
        boolean showSpinner = false;
        if (playButton != null) {
            playButton.setPauseBgImg(R.drawable.list_play_pause);
            if (position == playingPosition && player != null) {
                PlayerService service = PlayerHelper.getService();
                if (service != null) {
                    MediaSource musicPlayer = service.getCurrentSource();
                    MediaPlayerWrapper.PlaybackState state = service.getPlayState();
                    if (player == musicPlayer) {
                        if (state == MediaPlayerWrapper.PlaybackState.OPENING || state == MediaPlayerWrapper.PlaybackState.PREPARE) {
                            showSpinner = true;
                        } else if (state == MediaPlayerWrapper.PlaybackState.PLAYING) {
                            showProgress = true;
                        }
                    }
                }
            }
            if (showProgress) {
                playButton.setPlayProgress(PlayerHelper.getService().getProgress());
                // 值为1的时候显示动画
                if (music.mShowPlayAnim == 1) {
                    // 播放背景音乐的时候要处理显示滚动动画
                    playAnim.setVisibility(View.VISIBLE);
                    // The play_anim view's background must be an AnimationDrawable for the cast
                    // that starts it.
                    playAnim.clearAnimation();
                    ((AnimationDrawable) playAnim.getBackground()).start();
                } else {
                    // Names that do not fit, loading rows and idle rows all hide the animation
                    // view, so a recycled row does not keep it visible.
                    playAnim.setVisibility(View.GONE);
                    playAnim.clearAnimation();
                }
            } else if (showSpinner) {
                playButton.showLoading();
                playAnim.setVisibility(View.GONE);
                playAnim.clearAnimation();
            } else {
                playButton.setPlayStatusIcon(R.drawable.list_play_start);
                playAnim.setVisibility(View.GONE);
                playAnim.clearAnimation();
            }
        }

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return musics != null ? musics.size() : 0;
    }
}
