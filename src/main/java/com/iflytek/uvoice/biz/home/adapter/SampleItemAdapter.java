/*
 * Renders a list of Works as RecyclerView rows with author, title, use count, avatar and a play
 * button. Row, play and make taps are forwarded to an OnWorksClickListener along with the Works
 * and, for row and play taps, its position. The play button's look depends on selectedPosition,
 * the playlist set by the caller, and the player service's current source and state.
 * setSelectedPosition redraws all rows, so the old and new selections both refresh. addLabels is a
 * static helper that fills a LinearLayout with one TextView per label.
 */
package com.iflytek.uvoice.biz.home.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.DraweeView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.addubbing.R;
import com.iflytek.controlview.DensityUtils;
import com.iflytek.common.util.NumberFormatter;
import com.iflytek.common.util.ScreenUtil;
import com.iflytek.common.util.StringUtil;
import com.iflytek.commonbizhelper.image.ImageLoader;
import com.iflytek.domain.bean.Label;
import com.iflytek.domain.bean.Works;
import com.iflytek.musicplayer.MediaPlayerWrapper;
import com.iflytek.musicplayer.MediaSource;
import com.iflytek.musicplayer.PlayerService;
import com.iflytek.uvoice.UVoiceApplication;
import com.iflytek.uvoice.helper.LabelContext;
import com.iflytek.uvoice.helper.PlayButton;
import com.iflytek.uvoice.helper.PlayerHelper;

import java.util.ArrayList;

public class SampleItemAdapter extends RecyclerView.Adapter {
    private ArrayList<Works> works;
    private OnWorksClickListener listener;
    private LayoutInflater inflater;
    private Context context;
    /**
     * -1 means no row is selected, because no adapter position equals it in updatePlayButton.
     */
    private int selectedPosition = -1;
    /**
     * Compared by identity with the player service's current source. Only when they are the same
     * object does the selected row show progress or loading.
     */
    private MediaSource playlist;
    private LabelContext playHelper;
    private int itemWidth;
    private boolean singleLine;

    /**
     * A null context falls back to the application instance, so inflation and resource lookups
     * still have a context.
     */
    public SampleItemAdapter(Context context, ArrayList<Works> works) {
        this.context = context;
        if (context == null) {
            this.context = UVoiceApplication.getInstance();
        }
        inflater = LayoutInflater.from(this.context);
        this.works = works;
        playHelper = new LabelContext(this.context);

        itemWidth = ScreenUtil.getScreenWidth(this.context) - DensityUtils.dpToPx(86f, this.context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public void setListener(OnWorksClickListener listener) {
        this.listener = listener;
    }

    /**
     * The refresh is skipped when the same list object is passed again, so changes made inside
     * that list need their own notifyDataSetChanged.
     */
    public void setWorks(ArrayList<Works> works) {
        if (this.works != works) {
            this.works = works;
            notifyDataSetChanged();
        }
    }

    /**
     * All rows are redrawn, not just one, because the previously selected row must also return to
     * its start icon.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    /**
     * Does not refresh any rows, so the new playlist only shows up at the next bind.
     */
    public void setPlaylist(MediaSource playlist) {
        this.playlist = playlist;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((SampleHolder) holder, position);
    }

    public SampleHolder createHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.view_home_works_item_layout, parent, false);

        return new SampleHolder(view, context);
    }

    /**
     * A null Works item leaves the recycled holder's earlier texts and listeners in place; only
     * the divider is updated for it.
     */
    public void bindHolder(SampleHolder holder, final int position) {
        if (holder != null) {
            final Works item = works.get(position);
            if (item != null) {
                holder.authorName.setText(item.speaker_name);
                ((View)holder.makeButton.getParent()).setVisibility(View.VISIBLE);
                holder.makeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onMakeClick(item);
                        }
                    }
                });
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            // position is captured at bind time, so the listener receives the
                            // index the row had when it was last bound.
                            listener.onItemClick(item, position);
                        }
                    }
                });

                if (singleLine) {
                    holder.title.setSingleLine();
                }
                holder.title.setText(item.works_name);

                // The hierarchy's existing rounding params are switched to a circle and then set
                // back after the image source is chosen.
                RoundingParams roundingParams = holder.avatar.getHierarchy().getRoundingParams();

                holder.useCount.setText(NumberFormatter.formatIntWan(item.used_times_int) + "次采用");

                roundingParams.setRoundAsCircle(true);
                holder.avatar.getHierarchy().setPlaceholderImage(R.drawable.auther_img);

                // A blank URL shows the bundled author image instead of starting a load.
                if (StringUtil.isNotBlank(item.speaker_img_url)) {
                    ImageLoader.load((DraweeView) holder.avatar, item.speaker_img_url);
                } else {
                    holder.avatar.setImageDrawable(context.getResources().getDrawable(R.drawable.auther_img));
                }
                holder.avatar.setBackgroundResource(R.drawable.author_head_bg);
                holder.avatar.getHierarchy().setRoundingParams(roundingParams);
                updatePlayButton(holder.playButton, position);
                holder.playButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onPlayClick(item, position);
                        }
                    }
                });
            }

            // With singleLine set, only the last row hides its bottom divider; for example, with 5
            // works the row at position 4 hides it. Without singleLine every row shows it.
            if (singleLine && position == works.size() - 1) {
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Chooses one of three looks. Progress is shown when this is the selected row, the playlist is
     * the service's current source and the state is PLAYING. Loading is shown in the same case
     * when the state is OPENING or PREPARE. Any other row, a missing service, a different source
     * or another state gets the start icon.
     */
    private void updatePlayButton(PlayButton button, int position) {
        boolean progress = false;
        boolean showPause = false;
        if (button != null) {
            button.setPauseBgImg(R.drawable.list_play_pause);
            if (position == selectedPosition && playlist != null) {
                PlayerService playService = PlayerHelper.getService();
                if (playService != null) {
                    MediaSource currentSource = playService.getCurrentSource();
                    MediaPlayerWrapper.PlaybackState state = playService.getPlayState();
                    if (playlist == currentSource) {
                        if (state == MediaPlayerWrapper.PlaybackState.OPENING || state == MediaPlayerWrapper.PlaybackState.PREPARE) {
                            showPause = true;
                        } else if (state == MediaPlayerWrapper.PlaybackState.PLAYING) {
                            progress = true;
                        }
                    }
                }
            }
            if (progress) {
                button.setPlayProgress(PlayerHelper.getService().getProgress());
            } else if (showPause) {
                button.showLoading();
            } else {
                button.setPlayStatusIcon(R.drawable.list_play_start);
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return works != null ? works.size() : 0;
    }

    /**
     * Fills the row's label layout with one label view per label.
     */
    public static void addLabels(ArrayList<Label> labels, LinearLayout layout, LabelContext labelContext) {
        // Old label views are removed first, so rebinding a reused layout does not stack labels.
        // Each label adds one TextView styled by labelContext, and labels must not be null.
        layout.removeAllViews();
        for (Label label : labels) {
            TextView view = new TextView(layout.getContext());
            labelContext.setLabel(view, label.text, label.rgb);
            layout.addView(view);
        }
    }

    /**
     * Callbacks for the three tap targets. onMakeClick receives no position.
     */
    public interface OnWorksClickListener {
        void onItemClick(Works works, int position);
        void onPlayClick(Works works, int position);
        void onMakeClick(Works works);
    }

    /**
     * Holds the row's child views, looked up by id in the item layout.
     */
    public static class SampleHolder extends RecyclerView.ViewHolder {
        public final SimpleDraweeView avatar;
        public final TextView title;
        public final TextView useCount;
        public final TextView authorName;
        public final PlayButton playButton;
        public final View makeButton;
        private View divider;

        public SampleHolder(View view, Context context) {
            super(view);
            avatar = (SimpleDraweeView) view.findViewById(R.id.header_img);
            title = (TextView) view.findViewById(R.id.works_title);
            useCount = (TextView) view.findViewById(R.id.use_count);
            authorName = (TextView) view.findViewById(R.id.author_name);
            playButton = (PlayButton) view.findViewById(R.id.play);
            // Converts 30dp to pixels for the given context and uses it as the play button's
            // content size.
            playButton.setContentSize(DensityUtils.dpToPx(30f, context));
            makeButton = (View) view.findViewById(R.id.iv_make);
            divider = (View) view.findViewById(R.id.divider_line_bottom);
        }
    }
}
