/*
 * Binds a list of Speaker entries to recycler rows that show a name, an optional style, an avatar,
 * a formatted usage count, a label and a play button. The play button's look follows the shared
 * player service, but only for the one selected row. Each tap on the row, the avatar, the play
 * button or the make button is forwarded, with the speaker and its bound position, to an
 * AnchorActionListener supplied by the owner. The adapter keeps the list reference it is given.
 * setSelectedPosition changes only the play button's state and does not notify, so the owner must
 * refresh the rows itself.
 */
package com.iflytek.uvoice.create;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.DraweeView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.addubbing.R;
import com.iflytek.controlview.DensityUtils;
import com.iflytek.common.util.NumberFormatter;
import com.iflytek.common.util.StringUtil;
import com.iflytek.commonbizhelper.image.ImageLoader;
import com.iflytek.domain.bean.Speaker;
import com.iflytek.musicplayer.MediaPlayerWrapper.PlaybackState;
import com.iflytek.musicplayer.PlayerService;
import com.iflytek.uvoice.util.SpeakerHelper;
import com.iflytek.uvoice.helper.LabelContext;
import com.iflytek.uvoice.helper.PlayButton;
import com.iflytek.uvoice.helper.PlayerHelper;

import java.util.ArrayList;

public class VirtualAnchorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private AnchorActionListener listener;
	private ArrayList<Speaker> speakers;
	private final LabelContext textStyler;
	/**
	 * Index of the row whose play button mirrors the player; -1 matches no row, so every button
	 * shows the idle play icon.
	 */
	private int selectedPosition = -1;

	public VirtualAnchorAdapter(ArrayList<Speaker> list, AnchorActionListener anchorActionListener, LabelContext helper) {
		textStyler = helper;
		this.speakers = list;
		this.listener = anchorActionListener;
	}

	/**
	 * A null list is ignored, and passing the list already held does nothing, so edits made in
	 * place to that same list need the caller to notify the adapter itself.
	 */
	public void setSpeakers(ArrayList<Speaker> data){
		if(data == null) return;
		if(speakers == data) return;
		speakers = data;
		notifyDataSetChanged();
	}

	public void setSelectedPosition(int position){
		selectedPosition = position;
	}

	@Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.virtual_anchor_item, parent, false);
		return new AnchorHolder(itemView);
	}

	@Override public void onBindViewHolder(RecyclerView.ViewHolder rawHolder, final int position) {
		if(!(rawHolder instanceof AnchorHolder)) return;
		Speaker speaker = speakers.get(position);
		AnchorHolder anchorHolder = (AnchorHolder) rawHolder;
		anchorHolder.nameView.setText(speaker.speaker_name);
		if (StringUtil.isNotBlank(speaker.speaker_style)) {
			anchorHolder.styleView.setText(speaker.speaker_style);
			anchorHolder.styleView.setVisibility(View.VISIBLE);
		} else {
			anchorHolder.styleView.setVisibility(View.GONE);
		}

		// Without an image URL the avatar is cleared with a null Uri, so a recycled row does not
		// keep the previous speaker's picture.
		if (StringUtil.isNotBlank(speaker.img_url)) {
			ImageLoader.load((DraweeView) anchorHolder.anchorImage,speaker.img_url);
		} else {
			anchorHolder.anchorImage.setImageURI((Uri) null);
		}
		// used_times is a string; it is formatted by NumberFormatter and followed by a fixed
		// suffix, and the view is hidden when the value is blank.
		if (StringUtil.isNotBlank(speaker.used_times)) {
			anchorHolder.usageCountView.setVisibility(View.VISIBLE);
			anchorHolder.usageCountView.setText(NumberFormatter.formatNumericString(speaker.used_times) + "次配音");
		} else {
			anchorHolder.usageCountView.setVisibility(View.GONE);
		}

		// A VIP speaker or the speaker's first label is shown; otherwise the label is hidden.
		if (SpeakerHelper.isVip(speaker) && speaker.speaker_type == 1){
			anchorHolder.labelView.setVisibility(View.GONE);
			textStyler.setLabel(anchorHolder.labelView, "VIP免费", 0xFF59C943);
		} else if (speaker.labels != null && speaker.labels.size() > 0) {
			anchorHolder.labelView.setVisibility(View.VISIBLE);
			com.iflytek.uvoice.res.adapter.VirtualAnchorAdapter.applyLabel(textStyler, speaker.labels.get(0), anchorHolder.labelView);
		} else {
			anchorHolder.labelView.setVisibility(View.GONE);
		}

		// Recomputed on every bind because the button's state depends on selectedPosition and on
		// the player's current state, not on the speaker.
		updatePlayButton(anchorHolder.playButton, position);
		// Each click listener captures the position at bind time and does nothing while the
		// listener is null.
		anchorHolder.playButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				if (listener != null) {
					listener.onPlayClick(speaker, position);
				}
			}
		});

		anchorHolder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				if (listener != null) {
					listener.onItemClick(speaker, position);
				}
			}
		});

		anchorHolder.anchorImage.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				if (listener != null) {
					listener.onAnchorClick(speaker, position);
				}
			}
		});
		
		// The make button is shown and wired only for speaker_type 1; other rows hide it, which
		// also hides a button left visible by a recycled row.
		if (speaker.speaker_type == 1) {
			anchorHolder.makeButton.setVisibility(View.VISIBLE);
			anchorHolder.makeButton.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					if (listener != null) {
						listener.onMakeClick(speaker, position);
					}
				}
			});
		} else {
			anchorHolder.makeButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Picks one of three looks. For the selected row, OPENING or PREPARE shows the loading
	 * indicator, PLAYING shows the service's current progress, and any other state shows the start
	 * icon. Every non-selected row also shows the start icon, and a null view is skipped.
	 */
	private void updatePlayButton(PlayButton view, int position) {
		boolean isProgressPlaying;
		boolean isPaused;
		if (view != null) {
			view.setPauseBgImg(R.drawable.list_play_pause);
			if (position == selectedPosition) {
				PlayerService service = PlayerHelper.getService();
				PlaybackState state = service.getPlayState();
				if (state == PlaybackState.OPENING || state == PlaybackState.PREPARE) {
					isPaused = true;
					isProgressPlaying = false;
				} else if (state == PlaybackState.PLAYING) {
					isPaused = false;
					isProgressPlaying = true;
				} else {
					isPaused = false;
					isProgressPlaying = false;
				}
			} else {
				isPaused = false;
				isProgressPlaying = false;
			}

			if (isProgressPlaying) {
				view.setPlayProgress(PlayerHelper.getService().getProgress());
			} else if (isPaused) {
				view.showLoading();
			} else {
				view.setPlayStatusIcon(R.drawable.ic_list_play_start_nor);
			}
		}
	}

	@Override public int getItemCount() {
		return speakers.size();
	}

	public class AnchorHolder extends RecyclerView.ViewHolder {
		private SimpleDraweeView anchorImage;
		private PlayButton playButton;
		private TextView nameView;
		private TextView labelView;
		private TextView usageCountView;
		private TextView styleView;
		private final View makeButton;

		public AnchorHolder(View itemView) {
			super(itemView);
			anchorImage = (SimpleDraweeView) itemView.findViewById(R.id.anchor);
			playButton = (PlayButton) itemView.findViewById(R.id.play);
			// The play button's content is sized to 40 dp, converted to pixels for the device
			// density.
			playButton.setContentSize(DensityUtils.dpToPx(40.0F, itemView.getContext()));
			nameView = (TextView) itemView.findViewById(R.id.name);
			labelView = (TextView) itemView.findViewById(R.id.header_label);
			usageCountView = (TextView) itemView.findViewById(R.id.use_counts_tv);
			styleView = (TextView) itemView.findViewById(R.id.style);
			makeButton = itemView.findViewById(R.id.iv_make);
		}
	}

	/**
	 * Callbacks for the four tappable areas of a row: the play button, the whole row, the avatar
	 * and the make button; each receives the speaker and its adapter position.
	 */
	public interface AnchorActionListener {
		void onPlayClick(Speaker speaker, int position);

		void onItemClick(Speaker speaker, int position);

		void onAnchorClick(Speaker speaker, int position);

		void onMakeClick(Speaker speaker, int position);
	}
}
