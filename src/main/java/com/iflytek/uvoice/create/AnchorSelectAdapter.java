/*
 * Binds a list of speakers to a RecyclerView, optionally followed by a header row and a second
 * list of recommended speakers. getItemCount and getItemViewType work out the row layout from the
 * two list sizes. onCreateViewHolder inflates a speaker row for type 1 and a header row for any
 * other type, and onBindViewHolder maps each row position back to a speaker. Each speaker row
 * shows name, style, price, avatar and a label, and reports play, row and avatar taps to the
 * AnchorSelectListener. The row at selectedPosition mirrors the shared player service's state on
 * its play button; setSelectedPosition does not notify, so rows must be refreshed for a change to
 * show.
 */
package com.iflytek.uvoice.create;

import android.graphics.Paint;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.DraweeView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.addubbing.R;
import com.iflytek.controlview.DensityUtils;
import com.iflytek.common.util.StringUtil;
import com.iflytek.commonbizhelper.image.ImageLoader;
import com.iflytek.domain.bean.Speaker;
import com.iflytek.musicplayer.MediaPlayerWrapper;
import com.iflytek.musicplayer.MediaSource;
import com.iflytek.uvoice.util.SpeakerHelper;
import com.iflytek.uvoice.helper.LabelContext;
import com.iflytek.uvoice.helper.PlayButton;
import com.iflytek.uvoice.helper.PlayerHelper;
import com.iflytek.uvoice.res.adapter.VirtualAnchorAdapter;

import java.util.ArrayList;
import java.util.List;

public class AnchorSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<Speaker> speakers;
    /**
     * Optional; when null or empty, only speakers are shown, with no header row and no recommended
     * rows.
     */
    private List<Speaker> recommendSpeakers;
    /**
     * -1 matches no row, since row positions start at 0.
     */
    private int selectedPosition = -1;
    private AnchorSelectListener listener;
    private MediaSource player;
    private final LabelContext labelHelper;

    public interface AnchorSelectListener {
        void onPlayClick(Speaker speaker, int position);
        void onItemClick(Speaker speaker, int position);
        void onAvatarClick(Speaker speaker, int position);
    }

    public AnchorSelectAdapter(ArrayList<Speaker> speakers,
            AnchorSelectListener listener, LabelContext labelHelper) {
        this.labelHelper = labelHelper;
        this.speakers = speakers;
        this.listener = listener;
    }

    public AnchorSelectAdapter(ArrayList<Speaker> speakers,
            List<Speaker> recommendSpeakers, AnchorSelectListener listener, LabelContext labelHelper) {
        this.labelHelper = labelHelper;
        this.speakers = speakers;
        this.recommendSpeakers = recommendSpeakers;
        this.listener = listener;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    public void setPlayer(MediaSource player) {
        this.player = player;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 is a speaker row; getItemViewType returns 2 only for the header, which takes the
        // else branch.
        if (viewType == 1) {
            return new AnchorSelectHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.anchor_select_item, parent, false));
        } else {
            return new AnchorSectionDividerHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.anchor_select_item_section, parent, false));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With s speakers and r recommended ones, position s is the header; e.g. s=3, r=2 gives
        // rows 0-2 speakers, row 3 header, rows 4-5 recommended.
        if (recommendSpeakers != null && !recommendSpeakers.isEmpty()) {
            if (position == speakers.size()) {
                return 2;
            } else {
                return 1;
            }
        } else {
            return 1;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof AnchorSelectHolder) {
            Speaker speaker;
            // Rows past the header subtract s+1 to reach the recommended index; with s=3, row 4
            // maps to recommendSpeakers index 0.
            if (position < speakers.size()) {
                speaker = speakers.get(position);
            } else {
                //+1 推荐
                speaker = recommendSpeakers.get(position - speakers.size() - 1);
            }
            // Final copy for the click listeners, which capture this speaker and the bound row
            // position; for recommended rows the position passed on is the row position, not the
            // index in recommendSpeakers.
            final Speaker clickedSpeaker = speaker;
            AnchorSelectHolder holder = (AnchorSelectHolder) viewHolder;
            holder.nameView.setText(speaker.speaker_name);
            // Each branch sets visibility explicitly because holders are recycled and would
            // otherwise keep the previous speaker's state.
            if (StringUtil.isNotBlank(speaker.speaker_style)) {
                holder.styleView.setText(speaker.speaker_style);
                holder.styleView.setVisibility(View.VISIBLE);
            } else {
                holder.styleView.setVisibility(View.GONE);
            }
            if (StringUtil.isNotBlank(speaker.calc_real_amount)) {
                holder.realAmountView.setText(String.format("%s声币", speaker.getCalc_real_amount()));
                // The struck-out original price appears only when it is non-blank, not "0" and
                // differs from the real price; e.g. real "90" with source "120" shows 90声币 beside
                // a struck-out 120声币, while source "90" leaves that field empty.
                if (StringUtil.isNotBlank(speaker.getCalc_source_amount()) && !speaker.getCalc_source_amount().equals("0") && !speaker.getCalc_source_amount().equals(speaker.getCalc_real_amount())) {
                    holder.sourceAmountView.setText(String.format("%s声币", speaker.getCalc_source_amount()));
                } else {
                    holder.sourceAmountView.setText("");
                }
                holder.textNumberView.setText(String.format("(%s)", speaker.number_desc_info));
                holder.feeLayout.setVisibility(View.VISIBLE);
            } else {
                holder.feeLayout.setVisibility(View.GONE);
            }
            if (StringUtil.isNotBlank(speaker.img_url)) {
                ImageLoader.load((DraweeView) holder.avatar, speaker.img_url);
            } else {
                // Clearing the URI stops a recycled row from showing the previous speaker's
                // avatar.
                holder.avatar.setImageURI((Uri) null);
            }
            // A VIP speaker or the speaker's first label is shown; otherwise the label is hidden, so
            // a recycled row shows no old label.
            if (SpeakerHelper.isVip(speaker) && speaker.speaker_type == 1) {
                holder.headerLabel.setVisibility(View.GONE);
                labelHelper.setLabel(holder.headerLabel, "VIP免费", 0xFF59C943);
            } else if (speaker.labels == null || speaker.labels.size() <= 0) {
                holder.headerLabel.setVisibility(View.GONE);
            } else {
                holder.headerLabel.setVisibility(View.VISIBLE);
                VirtualAnchorAdapter.applyLabel(labelHelper, speaker.labels.get(0), holder.headerLabel);
            }
            updatePlayButton(holder.playButton, position);
            holder.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onPlayClick(clickedSpeaker, position);
                    }
                }
            });
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(clickedSpeaker, position);
                    }
                }
            });
            holder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAvatarClick(clickedSpeaker, position);
                    }
                }
            });
        } else {
            ((AnchorSectionDividerHolder) viewHolder).titleView.setText(Html.fromHtml("想要更好音质？试试<font color=#fe6317>真人主播</font>吧!"));
        }
    }

    /**
     * Only the row equal to selectedPosition reads the player service; it shows loading while
     * OPENING or PREPARE and the service's progress while PLAYING. Every other row, and the
     * selected row in any other state, gets the start icon.
     */
    private void updatePlayButton(PlayButton playButton, int position) {
        boolean showProgress = false;
        boolean showSpinner = false;
        if (playButton != null) {
            playButton.setPauseBgImg(R.drawable.list_play_pause);
            if (position == selectedPosition) {
                MediaPlayerWrapper.PlaybackState state = PlayerHelper.getService().getPlayState();
                if (state == MediaPlayerWrapper.PlaybackState.OPENING || state == MediaPlayerWrapper.PlaybackState.PREPARE) {
                    showSpinner = true;
                } else if (state == MediaPlayerWrapper.PlaybackState.PLAYING) {
                    showProgress = true;
                }
            }
            if (showProgress) {
                playButton.setPlayProgress(PlayerHelper.getService().getProgress());
            } else if (showSpinner) {
                playButton.showLoading();
            } else {
                playButton.setPlayStatusIcon(R.drawable.list_play_start);
            }
        }

    }

    @Override
    public int getItemCount() {
        // One extra row for the header sits between the two lists; e.g. 3 + 2 + 1 = 6 rows.
        if (recommendSpeakers != null && !recommendSpeakers.isEmpty()) {
            return speakers.size() + recommendSpeakers.size() + 1;
        } else {
            return speakers.size();
        }
    }

    /**
     * Looks up the speaker row's views once per inflated row and sizes the play button's content
     * to 40dp.
     */
    public class AnchorSelectHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView avatar;
        private PlayButton playButton;
        private TextView nameView;
        private TextView styleView;
        private TextView realAmountView;
        private TextView sourceAmountView;
        private TextView textNumberView;
        private TextView headerLabel;
        private View feeLayout;
        public AnchorSelectHolder(View itemView) {
            super(itemView);
            avatar = (SimpleDraweeView) itemView.findViewById(R.id.anchor);
            playButton = (PlayButton) itemView.findViewById(R.id.play);
            playButton.setContentSize(DensityUtils.dpToPx(40.0F, itemView.getContext()));
            nameView = (TextView) itemView.findViewById(R.id.name);
            realAmountView = (TextView) itemView.findViewById(R.id.real_amount);
            sourceAmountView = (TextView) itemView.findViewById(R.id.source_amount);
            // setFlags replaces the paint's whole flag set, so only strike-through and
            // anti-aliasing stay on for the original price.
            sourceAmountView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); // 设置中划线效果
            feeLayout = itemView.findViewById(R.id.fee_layout);
            headerLabel = (TextView) itemView.findViewById(R.id.header_label);
            styleView = (TextView) itemView.findViewById(R.id.style);
            textNumberView = (TextView) itemView.findViewById(R.id.text_number);
        }
    }

    public class AnchorSectionDividerHolder extends RecyclerView.ViewHolder {
        private TextView titleView;

        public AnchorSectionDividerHolder(View itemView) {
            super(itemView);
            // The header layout's root view is itself the title, so this cast requires that layout
            // to have a TextView root.
            titleView = (TextView) itemView;
        }
    }
}
