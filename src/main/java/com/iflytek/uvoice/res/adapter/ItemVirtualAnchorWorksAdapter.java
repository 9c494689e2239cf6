/*
 * Lists a speaker's sample works in a RecyclerView. Each row shows a cover, name, first tag,
 * labels, usage count and a play button. bindSampleHolder fills a row and routes its row, play,
 * tag and use-template clicks to the OnAnchorWorksListener, passing the item and its position.
 * With no listener, these clicks do nothing. updatePlayButton looks up the shared PlayerService on
 * every bind and compares its current source with the item, so the play, loading or progress look
 * moves between rows only when rows are rebound. A speaker_type of 2 hides labels and usage
 * counts.
 */
package com.iflytek.uvoice.res.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.DraweeView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.addubbing.R;
import com.iflytek.controlview.DensityUtils;
import com.iflytek.common.util.NumberFormatter;
import com.iflytek.common.util.StringUtil;
import com.iflytek.commonbizhelper.image.ImageLoader;
import com.iflytek.domain.bean.Speaker;
import com.iflytek.domain.bean.Works;
import com.iflytek.musicplayer.MediaPlayerWrapper;
import com.iflytek.musicplayer.MediaSource;
import com.iflytek.musicplayer.PlayerService;
import com.iflytek.uvoice.biz.home.adapter.SampleItemAdapter;
import com.iflytek.uvoice.util.CollectionUtil;
import com.iflytek.uvoice.helper.LabelContext;
import com.iflytek.uvoice.helper.PlayButton;
import com.iflytek.uvoice.helper.PlayerHelper;

import java.util.ArrayList;

public class ItemVirtualAnchorWorksAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<Works> works;
    private LabelContext labelHelper;
    private VirtualAnchorDetailAdatper2.OnAnchorWorksListener listener;
    private Speaker speaker;
    /**
     * Starts at -1 and is set to a row's position when its play button is clicked while a listener
     * is present.
     */
    private int selectedPosition = -1;


    public ItemVirtualAnchorWorksAdapter(Context context, Speaker speaker,
                                         ArrayList<Works> works, VirtualAnchorDetailAdatper2.OnAnchorWorksListener listener) {
        this.context = context;
        this.works = works;
        this.listener = listener;
        this.speaker = speaker;
        this.inflater = LayoutInflater.from(context);
        labelHelper = new LabelContext(this.context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SampleHolder holder = new SampleHolder(inflater.inflate(R.layout.item_sample_voices_layout, parent, false), context);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SampleHolder sampleHolder = (SampleHolder) holder;
        bindSampleHolder(sampleHolder, position);
    }

    private void bindSampleHolder(SampleHolder holder, final int position) {
        // A null entry returns before anything is set, so a recycled holder keeps its previous
        // content and click listeners.
        final Works item = works.get(position);
        if (item == null) return;

        // Only the first tag is displayed. The tag click handler reads tags.get(0), and it can
        // only be clicked while this branch has made the text visible.
        if (!CollectionUtil.isEmpty(item.tags)) {
            holder.industryText.setText(item.tags.get(0));
            holder.industryText.setVisibility(View.VISIBLE);
            holder.industryIcon.setVisibility(View.VISIBLE);
        } else {
            holder.industryText.setVisibility(View.GONE);
            holder.industryIcon.setVisibility(View.GONE);
        }
        holder.nameText.setText(item.works_name);
        // Type 2 speakers hide both the label row and the usage count, whatever the item holds.
        if (speaker.speaker_type == 2) {
            holder.labelLayout.setVisibility(View.GONE);
            holder.useTimesText.setVisibility(View.GONE);
        } else {
            if (item.labelSize() > 0) {
                holder.labelLayout.setVisibility(View.VISIBLE);
                // SampleItemAdapter.addLabels fills labelLayout from the item's labels using the
                // adapter's shared LabelContext.
                SampleItemAdapter.addLabels(item.labels, holder.labelLayout, labelHelper);
            } else {
                holder.labelLayout.setVisibility(View.GONE);
            }
            if (item.used_times_int > 0) {
                // The count goes through NumberFormatter.formatIntWan and gets "次使用" appended. A
                // count of zero or below hides the text.
                holder.useTimesText.setText(NumberFormatter.formatIntWan(item.used_times_int) + "次使用");
                holder.useTimesText.setVisibility(View.VISIBLE);
            } else {
                holder.useTimesText.setVisibility(View.GONE);
            }
        }

        if (StringUtil.isNotBlank(item.img_url)) {
            ImageLoader.load((DraweeView) holder.coverImage, item.img_url);
        } else {
            // Clearing the URI keeps a recycled row from showing the previous item's cover.
            holder.coverImage.setImageURI((Uri) null);
        }

        updatePlayButton(holder.playButton, item, position);

        // New listeners are created on every bind and capture this bind's item and position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(item, position);
                }
            }
        });
        holder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Recorded before the listener is told, and only when a listener exists.
                    selectedPosition = position;
                    listener.onPlayClick(item, position);
                }
            }
        });
        holder.industryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onTagClick(item, item.tags.get(0), position);
                }
            }
        });

        holder.useTemplateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onWorksClick(item);
                }
            }
        });
    }


    /**
     * Matches the item to the player by comparing the current source's name with item.audio_url.
     * OPENING or PREPARE shows a spinner, and PLAYING shows the service's progress. Any other
     * state, a different source, or no service shows the start icon. The pause background is reset
     * on every call, because the button may be recycled.
     */
    private void updatePlayButton(PlayButton button, Works item, int position) {
        button.setPauseBgImg(R.drawable.list_play_pause);
        PlayerService service = PlayerHelper.getService();
        MediaSource source = service != null ? service.getCurrentSource() : null;
        boolean isSameTemplate = service != null && source != null
                && item.audio_url.equals(source.getName());
        boolean isPlayingState = false;
        boolean isLoadingState = false;
        if (isSameTemplate) {
            MediaPlayerWrapper.PlaybackState state = service.getPlayState();
            if (state == MediaPlayerWrapper.PlaybackState.OPENING
                    || state == MediaPlayerWrapper.PlaybackState.PREPARE) {
                isLoadingState = true;
            } else if (state == MediaPlayerWrapper.PlaybackState.PLAYING) {
                isPlayingState = true;
            }
        }
        if (isPlayingState) {
            // Fetches the service again rather than using the local reference checked above.
            button.setPlayProgress(PlayerHelper.getService().getProgress());
        } else if (isLoadingState) {
            button.showLoading();
        } else {
            button.setPlayStatusIcon(R.drawable.anchor_list_play_start);
        }
    }

    @Override
    public int getItemCount() {
        return works.size();
    }

    /**
     * Looks up all row views once. The play button's content size is 40dp, converted to pixels
     * through DensityUtils with the given context.
     */
    public static class SampleHolder extends RecyclerView.ViewHolder {
        public final SimpleDraweeView coverImage;
        public final ImageView deleteButton;
        public final View infoLayout;
        public final TextView nameText;
        public final TextView anchorNameText;
        public final TextView useTimesText;
        public final PlayButton playButton;
        public final LinearLayout labelLayout;
        public final View divider;
        public final TextView useTemplateText;
        public final TextView industryText;
        public final ImageView industryIcon;
        public final View vipFreeTag;
        public final View invalidView;
        public final ImageView makeIcon;

        public SampleHolder(View itemView, Context context) {
            super(itemView);
            coverImage = (SimpleDraweeView) itemView.findViewById(R.id.header_img);
            deleteButton = (ImageView) itemView.findViewById(R.id.delete);
            infoLayout = itemView.findViewById(R.id.info_layout);
            nameText = (TextView) itemView.findViewById(R.id.name);
            anchorNameText = (TextView) itemView.findViewById(R.id.anchor_name);
            useTimesText = (TextView) itemView.findViewById(R.id.usetimes);
            playButton = (PlayButton) itemView.findViewById(R.id.play);
            playButton.setContentSize(DensityUtils.dpToPx(40.0F, context));
            labelLayout = (LinearLayout) itemView.findViewById(R.id.label_layout);
            divider = itemView.findViewById(R.id.line);
            useTemplateText = (TextView) itemView.findViewById(R.id.use_template_tv);
            industryText = (TextView) itemView.findViewById(R.id.industry);
            industryIcon = (ImageView) itemView.findViewById(R.id.iv_industry);
            makeIcon = (ImageView) itemView.findViewById(R.id.iv_make);
            invalidView = itemView.findViewById(R.id.invalid);
            vipFreeTag = itemView.findViewById(R.id.tag_vip_free);
        }
    }
}
