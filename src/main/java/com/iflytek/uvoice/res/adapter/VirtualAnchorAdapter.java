/*
 * Binds a list of speakers to a RecyclerView, one row each, showing avatar, a label badge, name,
 * language with play count, specialty and an optional play button. Row and play-button taps go to
 * an OnSpeakerClickListener with the speaker and its position. The play button's look depends on
 * selectedPosition and currentMusic, which the caller sets, compared with the player service's
 * current source and state. Those setters do not refresh anything, so the caller must rebind rows
 * when playback changes. The adapter also gives a FlexibleDividerDecoration its divider drawables,
 * and its static applyLabel is also used by the detail adapter to style a label view.
 */
package com.iflytek.uvoice.res.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.addubbing.R;
import com.iflytek.controlview.DensityUtils;
import com.iflytek.common.util.NumberFormatter;
import com.iflytek.common.util.StringUtil;
import com.iflytek.commonbizhelper.image.ImageLoader;
import com.iflytek.controlview.divider.FlexibleDividerDecoration;
import com.iflytek.domain.bean.Label;
import com.iflytek.domain.bean.Speaker;
import com.iflytek.musicplayer.MediaPlayerWrapper;
import com.iflytek.musicplayer.MediaSource;
import com.iflytek.musicplayer.PlayerService;
import com.iflytek.uvoice.UVoiceApplication;
import com.iflytek.uvoice.helper.LabelContext;
import com.iflytek.uvoice.helper.PlayButton;
import com.iflytek.uvoice.helper.PlayerHelper;
import com.iflytek.uvoice.util.SpeakerHelper;

import java.util.ArrayList;

/**
 * 虚拟主播列表适配器
 */
public class VirtualAnchorAdapter extends RecyclerView.Adapter implements FlexibleDividerDecoration.DrawableProvider {

  private LayoutInflater inflater;
  private Context context;
  private OnSpeakerClickListener listener;
  private ArrayList<Speaker> speakers;
  private final LabelContext labelStyler;

  /**
   * 标记当前正在操作值位置
   */
  private int selectedPosition;
  /**
   * Source that the caller started for the selected row; it is matched against the service's
   * current source by reference, not by content.
   */
  private MediaSource currentMusic;

  /**
   * 是否显示播放按钮
   */
  private boolean showPlayButton = true;

  /**
   * 主播点击事件
   */
  public interface OnSpeakerClickListener {
    public void onItemClick(Speaker speaker, int position);

    public void onPlayClick(Speaker Speaker, int position);
  }

  public VirtualAnchorAdapter(Context context, ArrayList<Speaker> speakers, OnSpeakerClickListener listener, boolean showPlayButton) {
    this.selectedPosition = -1;
    this.showPlayButton = true;
    this.context = context;
    // Without a context the application instance is used, so the inflater, resources and label
    // styler still have one.
    if (this.context == null) {
      this.context = UVoiceApplication.getInstance();
    }
    this.inflater = LayoutInflater.from(this.context);
    this.speakers = speakers;
    this.listener = listener;
    this.showPlayButton = showPlayButton;
    this.labelStyler = new LabelContext(this.context);
  }

  /**
   * Swaps the list reference and redraws every row.
   */
  public void setSpeakers(ArrayList<Speaker> speakers) {
    this.speakers = speakers;
    notifyDataSetChanged();
  }

  /**
   * Only stores the index; nothing is redrawn until the caller notifies the adapter.
   */
  public void setSelectedPosition(int pos) {
    this.selectedPosition = pos;
  }

  public void setCurrentMusic(MediaSource music) {
    currentMusic = music;
  }

  public VirtualAnchorHolder inflateHolder(ViewGroup circles, int viewType) {
    View view = inflater.inflate(R.layout.virtualanchor_item_layout, circles, false);
    return new VirtualAnchorHolder(view, this.context);
  }

  public void bindItem(final VirtualAnchorHolder holder, final int position) {
    if (holder == null)
      return;
    // A null entry returns before any view is touched, so that row keeps whatever it showed when
    // it was last bound.
    final Speaker s = speakers.get(position);
    if (s == null)
      return;

    if (StringUtil.isNotBlank(s.img_url)) {
      ImageLoader.load(holder.headerImage, s.img_url);
    } else {
      holder.headerImage.setImageDrawable(this.context.getResources().getDrawable(R.drawable.auther_img));
    }

    // The VIP badge wins: a VIP speaker of type 1 gets the green "VIP免费" label, otherwise the
    // first of the speaker's labels is shown, and with neither the badge is hidden.
    if (SpeakerHelper.isVip(s) && (s.speaker_type == 1)) {
      holder.headerLabel.setVisibility(View.VISIBLE);
      this.labelStyler.setLabel(holder.headerLabel, "VIP免费", 0xff59c943);
    } else if (s.labels != null && s.labels.size() > 0) {
      holder.headerLabel.setVisibility(View.VISIBLE);
      Label label = s.labels.get(0);
      this.labelStyler.setLabel(holder.headerLabel, label.text, label.rgb);
    } else
      holder.headerLabel.setVisibility(View.GONE);

    holder.nameText.setText(s.speaker_name);
    if (StringUtil.isNotBlank(s.speaker_language)) {
      // With a language the text reads "<language> | 点播<count>次", otherwise only "点播<count>次". The
      // count is formatted by NumberFormatter.
      holder.useTimesText.setText(String.format("%1$s | 点播%2$s次", s.speaker_language, NumberFormatter.formatNumericString(s.used_times)));
    } else {
      holder.useTimesText.setText(String.format(("点播" + "%s" + "次"), NumberFormatter.formatNumericString(s.used_times)));
    }
    if (StringUtil.isNotBlank(s.speaker_specialty)) {
      holder.descText.setVisibility(View.VISIBLE);
      holder.descText.setText(s.speaker_specialty);
    } else
      holder.descText.setVisibility(View.GONE);

    // The button's state is refreshed on every bind, because rows are recycled and a reused row
    // may still show another row's progress.
    if (showPlayButton) {
      updatePlayButton(holder.playButton, position);
      // The click handler captures the speaker and position from this bind. It stays correct only
      // until the list changes and the rows are rebound.
      holder.playButton.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          if (listener != null) {

            listener.onPlayClick(s, position);
          }
        }
      });
    } else {
      holder.playButton.setVisibility(View.GONE);
    }

    // Tapping anywhere on the row reports the item click, separately from the play button.
    holder.itemView.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        if (listener != null)
          listener.onItemClick(s, position);
      }
    });
  }


  /**
   * On API 16 and higher the background is the styler's drawable for the label's rgb. Older
   * versions get a plain colour parsed from the styler's default colour. The text is replaced only
   * when it is not blank, so a blank label keeps the view's earlier text.
   */
  public static void applyLabel(LabelContext labelStyler, Label label, TextView labelView) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      labelView.setBackground(labelStyler.getBackgroundDrawable(label.rgb));
    } else {
      labelView.setBackgroundColor(Color.parseColor(labelStyler.getDefaultColor()));
    }

    if (StringUtil.isNotBlank(label.text)) {
      labelView.setText(label.text);
    }
  }

  /**
   * Gives one of three looks. Progress shows when this is the selected row, its music is the
   * service's current source, and the state is PLAYING. A loading spinner shows while OPENING or
   * PREPARE. In every other case, including any row other than selectedPosition, the start icon
   * shows.
   */
  private void updatePlayButton(PlayButton controller, int position) {
    if (controller == null)
      return;
    controller.setPauseBgImg(R.drawable.list_play_pause);
    boolean playing = false;
    boolean playLoading = false;
    if (position == selectedPosition && currentMusic != null) {
      PlayerService mPlayerService = PlayerHelper.getService();
      if (mPlayerService != null) {
        MediaSource source = mPlayerService.getCurrentSource();
        MediaPlayerWrapper.PlaybackState state = mPlayerService.getPlayState();

        if (currentMusic == source) {
          if ((state == MediaPlayerWrapper.PlaybackState.OPENING) || state == MediaPlayerWrapper.PlaybackState.PREPARE) {
            playing = false;
            playLoading = true;
          } else {
            playing = (state == MediaPlayerWrapper.PlaybackState.PLAYING);
          }
        }
      }
    }
    if (playing) {
      // The service is fetched again here. It cannot be null at this point, because playing only
      // becomes true inside the non-null branch above.
      controller.setPlayProgress(PlayerHelper.getService().getProgress());
    } else if (playLoading) {
      controller.showLoading();
    } else {
      controller.setPlayStatusIcon(R.drawable.anchor_list_play_start);
    }
  }

  @Override
  public Drawable drawableProvider(int position, RecyclerView parent) {
    // Every row except the last gets the editor divider, and the last gets the default one. For
    // example, with 5 speakers positions 0 to 3 use the editor divider and position 4 uses the
    // default.
    if (position < getItemCount() - 1) {
      return context.getResources().getDrawable(R.drawable.editor_list_divider);
    } else {
      return context.getResources().getDrawable(R.drawable.def_list_divider);
    }
  }

  public class VirtualAnchorHolder extends RecyclerView.ViewHolder {
    public SimpleDraweeView headerImage;
    public TextView headerLabel;
    public TextView nameText;
    public TextView useTimesText;
    public TextView descText;
    public PlayButton playButton;
    public View divider;

    public VirtualAnchorHolder(View itemView, Context context) {
      super(itemView);
      divider = itemView.findViewById(R.id.line);
      headerImage = (SimpleDraweeView) itemView.findViewById(R.id.header_img);
      headerLabel = (TextView) itemView.findViewById(R.id.header_label);
      nameText = (TextView) itemView.findViewById(R.id.name);
      useTimesText = (TextView) itemView.findViewById(R.id.usetimes);
      descText = (TextView) itemView.findViewById(R.id.desc);
      playButton = (PlayButton) itemView.findViewById(R.id.play);
      // The play button's content is sized to 40dp, converted to pixels for this context.
      playButton.setContentSize(DensityUtils.dpToPx(40.0F, context));
    }
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    // The cast holds because onCreateViewHolder only ever makes VirtualAnchorHolder; viewType is
    // ignored.
    bindItem((VirtualAnchorHolder) holder, position);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return inflateHolder(parent, viewType);
  }


  @Override
  public int getItemCount() {
    // A null list counts as empty.
    return (speakers != null ? speakers.size() : 0);
  }
}
