/*
 * Shows a multi-speaker script as a chat-style list. Each WorksTextPortion becomes a row with its
 * speaker's avatar, name and text, and rows alternate between left and right layouts by position
 * parity. findSpeaker links a portion to a speaker by speaker_no. setSelectedIndex highlights one
 * row's text in a different colour. setData and setSelectedIndex both redraw the whole list, and
 * setData leaves the selected index as it was.
 */
package com.iflytek.uvoice.res.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.DraweeView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.addubbing.R;
import com.iflytek.common.util.StringUtil;
import com.iflytek.commonbizhelper.LyricsParser;
import com.iflytek.commonbizhelper.image.ImageLoader;
import com.iflytek.domain.bean.SpeakerSimple;
import com.iflytek.domain.bean.WorksTextPortion;
import com.iflytek.uvoice.UVoiceApplication;

import java.util.List;

public class MultiAnchorPlayAdapter extends RecyclerView.Adapter {

    private List<WorksTextPortion> portions;
    private List<SpeakerSimple> speakers;
    private Context context;
    private LayoutInflater inflater;
    /**
     * -1 means no row is highlighted.
     */
    private int selectedIndex = -1;

    public MultiAnchorPlayAdapter(Context context, List<WorksTextPortion> portions, List<SpeakerSimple> speakers) {
        this.context = context;
        this.portions = portions;
        this.speakers = speakers;
        this.inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getItemViewType(final int position) {
        // Even positions use type 1, the left layout, and odd positions use type 2, the right
        // layout. For example, position 3 gets the right layout.
        return position % 2 == 0 ? 1 : 2;
    }

    public void setData(List<WorksTextPortion> portions, List<SpeakerSimple> speakers) {
        this.portions = portions;
        this.speakers = speakers;
        notifyDataSetChanged();
    }

    public void setSelectedIndex(int index) {
        // Skips the full redraw when the same index is selected again.
        if (index != selectedIndex) {
            selectedIndex = index;
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createAnchorHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AnchorHolder anchorHolder = (AnchorHolder) holder;
        bindAnchorHolder(anchorHolder, position);
    }

    /**
     * The default case also inflates the left layout, so any other view type still gets a valid
     * holder.
     */
    public AnchorHolder createAnchorHolder(ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            case 1:
                view = inflater.inflate(R.layout.works_play_leftanchor, parent, false);
                break;
            case 2:
                view = inflater.inflate(R.layout.works_play_rightanchor, parent, false);
                break;
            default:
                view = inflater.inflate(R.layout.works_play_leftanchor, parent, false);
                break;
        }
        AnchorHolder holder = new AnchorHolder(view);
        return holder;
    }

    public void bindAnchorHolder(AnchorHolder holder, int position) {
        WorksTextPortion textPortion = portions.get(position);
        if (textPortion != null) {
            // Blank text leaves whatever a recycled holder showed before. Non-blank text goes
            // through LyricsParser.filterText with a pattern that matches bracketed tokens such as
            // [p500], [dd3] or [sd3].
            if (StringUtil.isNotBlank(textPortion.text_content)) {
                holder.contentText.setText(LyricsParser.filterText(textPortion.text_content, "\\[(((d|s)d)|p)([0-9]+)\\]"));
            }
            SpeakerSimple speakerSimple = findSpeaker(textPortion);
            // When no speaker matches, the avatar and name keep their previous values.
            if (speakerSimple != null) {
                if (StringUtil.isNotBlank(speakerSimple.img_url)) {
                    ImageLoader.load((DraweeView) holder.headerImage, speakerSimple.img_url);
                } else {
                    // A speaker without an image URL gets the default author drawable.
                    holder.headerImage.setImageDrawable(context.getResources().getDrawable(R.drawable.auther_img));
                }
                holder.nameText.setText(speakerSimple.speaker_name);
            }
        }
        // The colour is set on every bind, even for a null portion, so recycled holders never keep
        // a stale highlight.
        if (selectedIndex == position) {
            holder.contentText.setTextColor(UVoiceApplication.getInstance().getResources().getColor(R.color.pay_tips_color));
        } else {
            holder.contentText.setTextColor(UVoiceApplication.getInstance().getResources().getColor(R.color.client_title_color));
        }
    }

    /**
     * Returns the first speaker whose speaker_no equals the portion's. It returns null when
     * speakers or the portion is null, when the portion's number is blank, or when nothing
     * matches.
     */
    private SpeakerSimple findSpeaker(WorksTextPortion textPortion) {
        if (speakers != null && textPortion != null && StringUtil.isNotBlank(textPortion.speaker_no)) {
            for (SpeakerSimple speakerSimple : speakers) {
                if (textPortion.speaker_no.equals(speakerSimple.speaker_no)) {
                    return speakerSimple;
                }
            }
        }
        return null;
    }

    /**
     * Non-static, so each holder keeps a reference to its adapter. The content view is looked up
     * with android.support.v4.R.id.text rather than an app id.
     */
    public class AnchorHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView headerImage;
        public TextView nameText;
        public TextView contentText;

        public AnchorHolder(View itemView) {
            super(itemView);
            headerImage = (SimpleDraweeView) itemView.findViewById(R.id.anchor_header);
            nameText = (TextView) itemView.findViewById(R.id.anchor_name);
            contentText = (TextView) itemView.findViewById(android.support.v4.R.id.text);
        }
    }

    @Override
    public int getItemCount() {
        // With no portions set, the list shows zero rows instead of failing.
        return portions != null ? portions.size() : 0;
    }
}
