/*
 * Shows a speaker's details as at most two rows. The first row appears only when the speaker has
 * prices and holds a horizontal nested list built by ItemAnchorPriceDetailAdapter. The other row
 * holds a vertical nested list of "热门样音" samples built by ItemVirtualAnchorWorksAdapter over works
 * collected through appendWorks. Both rows are filled only for speaker_type 1. The nested works
 * adapter gets this adapter's OnAnchorWorksListener, so sample taps go straight to the caller.
 */
package com.iflytek.uvoice.res.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iflytek.addubbing.R;
import com.iflytek.domain.bean.Speaker;
import com.iflytek.domain.bean.Works;
import com.iflytek.uvoice.helper.LabelContext;

import java.util.ArrayList;
import java.util.List;

public class VirtualAnchorDetailAdatper2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  private LayoutInflater inflater;
  private Context context;
  private LabelContext labelStyler;
  private Speaker speaker;
  private int selectedPosition = -1;
  private OnAnchorWorksListener listener;
  /**
   * Works grow with each appendWorks call and are never cleared here.
   */
  private ArrayList<Works> works = new ArrayList<>();

  public interface OnAnchorWorksListener {
    public void onTagClick(Works works, String tag, int position);

    public void onPlayClick(Works works, int position);

    public void onWorksClick(Works works);

    public void onItemClick(Works works, int position);
  }

  public VirtualAnchorDetailAdatper2(Context context, Speaker speaker, OnAnchorWorksListener listener) {
    this.context = context;
    this.speaker = speaker;
    this.inflater = LayoutInflater.from(context);
    this.listener = listener;
    labelStyler = new LabelContext(this.context);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    RecyclerView.ViewHolder viewHolder = null;
    switch (viewType) {
      // Only price (3) and works (4) rows exist in this adapter; any other type throws.
      case 3:
        viewHolder = new PriceHolder(inflater.inflate(R.layout.virtual_anchor_detail_price_layout, parent, false));
        break;
      case 4:
        viewHolder = new WorksHolder(inflater.inflate(R.layout.virtual_anchor_detail_works_layout, parent, false));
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
      case 3:
        bindPrice((PriceHolder) holder);
        break;
      case 4:
        bindWorks((WorksHolder) holder);
        break;
      default:
        break;
    }
  }

  private void bindPrice(PriceHolder holder) {
    if (speaker != null && speaker.realPriceSize() > 0 && speaker.speaker_type == 1) {
      holder.titleText.setText("配音价格");
      // A new layout manager and adapter are built on every bind, so a rebind rebuilds the whole
      // price list.
      holder.priceList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
      holder.priceList.setAdapter(new ItemAnchorPriceDetailAdapter(context, speaker));
    }
  }

  private void bindWorks(WorksHolder holder) {
    // For speakers other than type 1, the works row keeps its inflated state and shows no list.
    if (speaker == null || speaker.speaker_type != 1) {
      return;
    }
    // With no works, both the title and the list container are hidden, leaving the row empty.
    if (works == null || works.size() == 0) {
      holder.rootLayout.setVisibility(View.GONE);
      holder.titleText.setVisibility(View.GONE);
    } else {
      holder.rootLayout.setVisibility(View.VISIBLE);
      holder.titleText.setVisibility(View.VISIBLE);
      holder.titleText.setText("热门样音");
      holder.worksList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
      // The full accumulated list goes to a fresh nested adapter, so appended works appear after
      // the next bind.
      holder.worksList.setAdapter(new ItemVirtualAnchorWorksAdapter(context, speaker, works, listener));
    }
  }

  @Override
  public int getItemCount() {
    // Two rows when prices exist, otherwise only the works row.
    return speaker.getPriceListCount() > 0 ? 2 : 1;
  }

  @Override
  public int getItemViewType(int position) {
    int itemViewType = 4;
    // Row 0 is the price row only when prices exist; otherwise the only row reports the works type.
    int priceSize = speaker.getPriceListCount();
    if (priceSize > 0) {
      if (position == 0)
        itemViewType = 3;
    }
    return itemViewType;
  }

  public static class PriceHolder extends RecyclerView.ViewHolder {
    public TextView titleText;
    public RecyclerView priceList;

    public PriceHolder(View itemView) {
      super(itemView);
      titleText = (TextView) itemView.findViewById(R.id.title);
      priceList = (RecyclerView) itemView.findViewById(R.id.recyclerview);
    }
  }

  public static class WorksHolder extends RecyclerView.ViewHolder {
    public RecyclerView worksList;
    public TextView titleText;
    public View rootLayout;

    public WorksHolder(View itemView) {
      super(itemView);
      rootLayout = itemView.findViewById(R.id.root_layout);
      titleText = (TextView) itemView.findViewById(R.id.title);
      worksList = (RecyclerView) itemView.findViewById(R.id.recyclerview);
    }
  }


  /**
   * Adds the page to the works already held and rebinds every row. The works row then rebuilds its
   * nested adapter over the whole list.
   */
  public void appendWorks(List<Works> appendWorks) {
    Log.w("TAG", "条目count appendWorks");
    works.addAll(appendWorks);
    notifyDataSetChanged();
  }
}
