/*
 * Lays out one speaker's detail page as a single RecyclerView with mixed row types. The rows are
 * an intro title, the intro text, a section title, one row per price when the speaker has prices,
 * then a works title and one sample row per work. getItemCount, getItemViewType, bindPrice and
 * bindSample each work out the same position offsets from speaker.getPriceListCount(), so any
 * change to the layout must keep all four in step. Sample rows track which one the user asked to
 * play in playingPosition, and compare it with the player service's current source to show
 * progress, loading or the start icon. Taps go to an OnAnchorDetailListener.
 */
package com.iflytek.uvoice.res.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.DraweeView;
import com.iflytek.addubbing.R;
import com.iflytek.common.util.NumberFormatter;
import com.iflytek.common.util.StringUtil;
import com.iflytek.commonbizhelper.image.ImageLoader;
import com.iflytek.domain.bean.Speaker;
import com.iflytek.domain.bean.SpeakerPrice;
import com.iflytek.domain.bean.Works;
import com.iflytek.musicplayer.MediaPlayerWrapper;
import com.iflytek.musicplayer.MediaSource;
import com.iflytek.musicplayer.PlayerService;
import com.iflytek.uvoice.biz.home.adapter.SampleItemAdapter;
import com.iflytek.uvoice.helper.LabelContext;
import com.iflytek.uvoice.helper.PlayButton;
import com.iflytek.uvoice.helper.PlayerHelper;
import com.iflytek.uvoice.util.CollectionUtil;

import java.util.ArrayList;

/**
 * 虚拟主播详情适配器
 */
public class VirtualAnchorDetailAdatper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  private ArrayList<Works> worksList;
  private LayoutInflater inflater;
  private Context context;
  private LabelContext labelStyler;
  private Speaker speaker;
  /**
   * Row whose play button was last tapped, or -1 once that playback is no longer active. It starts
   * at 0, which is the title row, so no sample row matches until a play tap sets it.
   */
  private int playingPosition;
  private OnAnchorDetailListener listener;


  public interface OnAnchorDetailListener {

    public void onTagClick(Works works, String tag, int position);

    public void onPlayClick(Works works, int position);

    public void onItemClick(Works works, int position);
  }

  public VirtualAnchorDetailAdatper(Context context, Speaker speaker, ArrayList<Works> worksList, OnAnchorDetailListener listener) {
    this.context = context;
    this.speaker = speaker;
    this.worksList = worksList;
    this.inflater = LayoutInflater.from(context);
    this.listener = listener;
    labelStyler = new LabelContext(this.context);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    RecyclerView.ViewHolder viewHolder = null;
    // The view types match getItemViewType: 1 title, 2 intro, 3 price, 4 sample. Any other value
    // throws instead of returning a null holder.
    switch (viewType) {
      case 1:
        viewHolder = new TitleHolder(this.inflater.inflate(R.layout.virtualanchor_detail_title_layout, parent, false));
        break;
      case 2:
        viewHolder = new IntroHolder(this.inflater.inflate(R.layout.virtualanchor_detail_intro_layout, parent, false));
        break;
      case 3:
        viewHolder = new PriceHolder(this.inflater.inflate(R.layout.virtualanchor_detail_price_layout, parent, false));
        break;
      case 4:
        // Sample rows reuse the holder and layout of the works list adapter, so bindSample can
        // adjust the same views.
        viewHolder = new ItemVirtualAnchorWorksAdapter.SampleHolder(this.inflater.inflate(R.layout.sample_item_layout, parent, false), context);
        break;
      default:
        throw new RuntimeException("unknown view type: " + viewType);
    }
    return viewHolder;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    int type = getItemViewType(position);
    switch (type) {
      case 1:
        bindTitle((TitleHolder) holder, position);
        break;
      case 2:
        bindIntro((IntroHolder) holder, position);
        break;
      case 3:
        bindPrice((PriceHolder) holder, position);
        break;
      case 4:
        bindSample((ItemVirtualAnchorWorksAdapter.SampleHolder) holder, position);
        break;
      default:
        break;
    }
  }

  /**
   * A row counts as active only if the service's current source name equals this work's audio_url
   * and this row is playingPosition. When an active row is neither playing nor loading,
   * playingPosition is reset to -1, so a stopped or finished sample is no longer tracked.
   */
  private void updatePlayButton(PlayButton controller, Works works, int position) {
    controller.setPauseBgImg(R.drawable.list_play_pause);
    boolean playing = false;
    boolean playLoading = false;
    PlayerService mPlayerService = PlayerHelper.getService();
    MediaSource source = mPlayerService != null ? mPlayerService.getCurrentSource() : null;
    if (mPlayerService != null && source != null && works.audio_url.equals(source.getName()) && playingPosition == position) {
      MediaPlayerWrapper.PlaybackState state = mPlayerService.getPlayState();
      if ((state == MediaPlayerWrapper.PlaybackState.OPENING) || state == MediaPlayerWrapper.PlaybackState.PREPARE) {
        playing = false;
        playLoading = true;
      } else {
        playing = (state == MediaPlayerWrapper.PlaybackState.PLAYING);
      }
    } else {
      playing = false;
      playLoading = false;
    }
    if (playing) {
      // The service is fetched again; it is non-null here, because playing is set only inside the
      // branch that checked it.
      controller.setPlayProgress(PlayerHelper.getService().getProgress());
    } else if (playLoading) {
      controller.showLoading();
    } else {
      if (playingPosition == position)
        playingPosition = -1;
      controller.setPlayStatusIcon(R.drawable.anchor_list_play_start);
    }

  }

  private void bindTitle(TitleHolder holder, int position) {
    String title = "";
    // Position 2 is a title row whether or not prices exist. With prices it heads the price rows;
    // without them it falls to the last branch and becomes the works title.
    if (position == 0) {
      title = "主播介绍";
      holder.labelText.setVisibility(View.GONE);
      holder.vipHintText.setVisibility(View.GONE);
    } else if (position == 2 && speaker.getPriceListCount() > 0) {
      // The speaker's first label is shown beside the price title only for a type 1 speaker that
      // virSpeakerFree() accepts and that has labels; in all other cases it is hidden.
      if (speaker.speaker_type == 1 && speaker.virSpeakerFree()) {
        if (speaker.labels != null && speaker.labels.size() > 0) {
          holder.labelText.setVisibility(View.VISIBLE);
          VirtualAnchorAdapter.applyLabel(labelStyler, speaker.labels.get(0), holder.labelText);
          title = "配音价格";
        } else {
          holder.labelText.setVisibility(View.GONE);
          title = "配音价格";
        }
      } else {
        holder.labelText.setVisibility(View.GONE);
        title = "配音价格";
      }

    } else {
      // The works title is hidden when there are no works, though its row is still counted.
      if (worksList != null && !worksList.isEmpty())
        holder.itemView.setVisibility(View.VISIBLE);
      else
        holder.itemView.setVisibility(View.GONE);
      title = "作品详情";
      holder.labelText.setVisibility(View.GONE);
      holder.vipHintText.setVisibility(View.GONE);
    }

    holder.titleText.setText(title);

    // 第一项背景不需要 padding
    if (position == 0)
      holder.itemView.setPadding(0, 0, 0, 0);
  }

  /**
   * Only the speaker's description is shown; position is not used.
   */
  private void bindIntro(IntroHolder holder, int position) {
    holder.introText.setText(speaker.speaker_desc);
  }

  private void bindPrice(PriceHolder holder, final int position) {
    if (speaker != null && speaker.realPriceSize() > 0) {
      // Price rows begin at position 3. For example, position 4 shows the second price.
      int index = position - 3;
      // Type 1 speakers show realPrices in 声币. The original amount is shown with a strike-through
      // only when the real amount is lower.
      if (speaker.speaker_type == 1) {
        if (index >= 0 && index < speaker.realPriceSize()) {
          SpeakerPrice price = speaker.realPrices.get(index);
          holder.numberText.setText(price.desc_info);
          holder.priceText.setText(String.format("%s声币", price.getReal_amount()));
          if (price.real_amount < price.source_amount) {
            holder.sourceAmountText.setVisibility(View.VISIBLE);
            holder.sourceAmountText.setText(String.format("%s声币", price.getSource_amount()));
          } else
            holder.sourceAmountText.setVisibility(View.GONE);
        }
      }

    } else if (speaker != null && speaker.realAnchorPriceSize() > 0) {
      int index = position - 3;
      // Type 2 speakers show realAnchorPrices in 元, and never an original amount.
      if (speaker.speaker_type == 2) {
        if (index >= 0 && index < speaker.realAnchorPriceSize()) {
          SpeakerPrice price = speaker.realAnchorPrices.get(index);
          holder.numberText.setText(price.desc_info);
          holder.priceText.setText(String.format("%s元", price.getReal_amount()));

        }
      }
      holder.sourceAmountText.setVisibility(View.GONE);
    }
  }

  private void bindSample(ItemVirtualAnchorWorksAdapter.SampleHolder holder, final int position) {
    if (speaker != null) {
      // Sample rows here hide the cover and remove the info block's left margin, so the text
      // starts at the row edge.
      holder.coverImage.setVisibility(View.GONE);
      RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.infoLayout.getLayoutParams();
      params.leftMargin = 0;
      holder.infoLayout.setLayoutParams(params);

      // Works follow the prices and their title. For example, with 2 prices the offset is 6, so
      // positions 6, 7 and 8 show works 0 to 2. Without prices the offset is 3, right after the
      // title at position 2.
      int offset = 4;
      int priceSize = speaker.getPriceListCount();
      if (priceSize > 0)
        offset += priceSize;
      else
        offset = 3;
      int index = position - offset;
      if (index >= 0 && index < worksList.size()) {
        final Works works = worksList.get(index);
        if (works != null) {
          if (!CollectionUtil.isEmpty(works.tags)) {
            holder.industryText.setText(works.tags.get(0));
            holder.industryText.setVisibility(View.VISIBLE);
            holder.industryIcon.setVisibility(View.VISIBLE);
          } else {
            holder.industryText.setVisibility(View.GONE);
            holder.industryIcon.setVisibility(View.GONE);
          }
          holder.nameText.setText(works.works_name);

          // For type 2 speakers the labels and use count are hidden.
          if (speaker.speaker_type == 2) {
            holder.labelLayout.setVisibility(View.GONE);
            holder.useTimesText.setVisibility(View.GONE);
          } else {
            if (works.labelSize() > 0) {
              holder.labelLayout.setVisibility(View.VISIBLE);
              SampleItemAdapter.addLabels(works.labels, holder.labelLayout, labelStyler);
            } else {
              holder.labelLayout.setVisibility(View.GONE);
            }

            if (works.used_times_int > 0) {
              holder.useTimesText.setText(NumberFormatter.formatIntWan(works.used_times_int) + "次使用");
              holder.useTimesText.setVisibility(View.VISIBLE);
            } else {
              holder.useTimesText.setVisibility(View.GONE);
            }
          }

          if (StringUtil.isNotBlank(works.img_url)) {
            ImageLoader.load((DraweeView) holder.coverImage, works.img_url);
          }

          updatePlayButton(holder.playButton, works, position);
          holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
              if (listener != null) {
                listener.onItemClick(works, position);
              }
            }
          });
          holder.playButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
              if (listener != null) {
                // The row is recorded before the listener runs, so a rebind during or after
                // playback can match it in updatePlayButton.
                playingPosition = position;
                listener.onPlayClick(works, position);
              }
            }
          });
          holder.industryText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
              if (listener != null) {
                // Only the first tag can be clicked, and it is the one shown; the tag view is
                // hidden when a work has no tags.
                listener.onTagClick(works, works.tags.get(0), position);
              }
            }
          });
        }
      }
    }
  }

  @Override
  public int getItemCount() {
    // The count is 2 for the intro title and text, plus prices + 1 when prices exist, plus works +
    // 1 when works exist. For example, 2 prices and 3 works give 9. speaker and worksList must be
    // non-null here.
    int count = 2;
    int priceSize = speaker.getPriceListCount();
    if (priceSize > 0)
      count += priceSize + 1;
    if (worksList.size() > 0) {
      count += worksList.size() + 1;
    }
    return count;
  }

  // 1:标题 2:简介 3:价格 4:作品
  @Override
  public int getItemViewType(int position) {
    // Every position not matched below is a sample row.
    int viewType = 4;
    if (position == 0)
      viewType = 1;
    else if (position == 1)
      viewType = 2;
    else if (position == 2) {
      viewType = 1;
    } else {
      int priceSize = speaker.getPriceListCount();
      if (priceSize > 0) {
        if (position >= 3 && position < priceSize + 3) {
          viewType = 3;
        } else if (position == 3 + priceSize)
          viewType = 1;
      }
    }
    return viewType;
  }

  public static class PriceHolder extends RecyclerView.ViewHolder {
    public TextView numberText;
    public TextView priceText;
    public TextView sourceAmountText;

    public PriceHolder(View itemView) {
      super(itemView);
      numberText = (TextView) itemView.findViewById(R.id.number);
      priceText = (TextView) itemView.findViewById(R.id.price);
      sourceAmountText = (TextView) itemView.findViewById(R.id.source_amount);
      // Strike-through paint marks the original price as crossed out.
      sourceAmountText.getPaint().setFlags(
          Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
    }
  }

  public static class TitleHolder extends RecyclerView.ViewHolder {
    public TextView titleText;
    public TextView labelText;
    public TextView vipHintText;

    public TitleHolder(View itemView) {
      super(itemView);
      titleText = (TextView) itemView.findViewById(R.id.title);
      labelText = (TextView) itemView.findViewById(R.id.label);
      vipHintText = (TextView) itemView.findViewById(R.id.vip_hint);
    }
  }

  public static class IntroHolder extends RecyclerView.ViewHolder {
    public TextView introText;

    public IntroHolder(View itemView) {
      super(itemView);
      introText = (TextView) itemView.findViewById(R.id.intro);
    }
  }
}
