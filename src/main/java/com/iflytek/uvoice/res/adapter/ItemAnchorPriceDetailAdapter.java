/*
 * Shows a speaker's price list in a RecyclerView, one PriceHolder row per price. The row count
 * comes from speaker.getPriceListCount(). Binding uses realPrices whenever that list is non-empty,
 * and otherwise uses realAnchorPrices, shifted down by one position. Each row's source-amount text
 * is drawn struck through, so an original price can appear beside the real amount.
 */
package com.iflytek.uvoice.res.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iflytek.addubbing.R;
import com.iflytek.domain.bean.Speaker;
import com.iflytek.domain.bean.SpeakerPrice;

public class ItemAnchorPriceDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    private Speaker speaker;


    public ItemAnchorPriceDetailAdapter(Context context, Speaker speaker) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.speaker = speaker;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        PriceHolder priceHolder = new PriceHolder(inflater.inflate(
                R.layout.item_virtual_anchor_detail_price_layout, parent, false));
        return priceHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PriceHolder priceHolder = (PriceHolder) holder;
        bindPriceHolder(priceHolder, position);
    }


    private void bindPriceHolder(PriceHolder holder, int position) {
        // realPrices wins whenever realPriceSize() is above zero, so the anchor branch is never
        // reached in that case. A speaker_type other than 1 leaves the holder untouched, and a
        // recycled row then keeps its earlier text.
        if (speaker != null && speaker.realPriceSize() > 0) {
            if (speaker.speaker_type == 1) {
                if (position >= 0 && position < speaker.realPriceSize()) {
                    SpeakerPrice speakerPrice = speaker.realPrices.get(position);
                    holder.descText.setText(speakerPrice.desc_info);
                    holder.amountText.setText(String.format("%s声币", speakerPrice.getReal_amount()));
                    // The original price appears only when it is strictly higher. For example, a
                    // real amount of 30 against a source amount of 50 shows both prices, with
                    // "50声币" struck through. Equal amounts hide the source text.
                    if (speakerPrice.real_amount < speakerPrice.source_amount) {
                        holder.sourceAmountText.setVisibility(View.VISIBLE);
                        holder.sourceAmountText.setText(String.format("%s声币", speakerPrice.getSource_amount()));
                    } else {
                        holder.sourceAmountText.setVisibility(View.GONE);
                    }
                }
            }
        } else if (speaker != null && speaker.realAnchorPriceSize() > 0) {
            // Anchor prices start one row down. Position 0 becomes -1 and fails the range check,
            // so that row only has its source text hidden. Position 1 shows
            // realAnchorPrices.get(0).
            position -= 1;
            if (speaker.speaker_type == 2) {
                if (position >= 0 && position < speaker.realAnchorPriceSize()) {
                    SpeakerPrice speakerPrice = speaker.realAnchorPrices.get(position);
                    holder.descText.setText(speakerPrice.desc_info);
                    holder.amountText.setText(String.format("%s元", speakerPrice.getReal_amount()));
                }
            }
            // Runs for every row in this branch, including when speaker_type is not 2 or the
            // position is out of range.
            holder.sourceAmountText.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        int count = speaker.getPriceListCount();
        // A negative count from the speaker becomes zero rows.
        return count > 0 ? count : 0;
    }

    public static class PriceHolder extends RecyclerView.ViewHolder {
        public TextView descText;
        public TextView amountText;
        public TextView sourceAmountText;

        public PriceHolder(View convertView) {
            super(convertView);
            descText = (TextView) convertView.findViewById(R.id.number);
            amountText = (TextView) convertView.findViewById(R.id.price);
            sourceAmountText = (TextView) convertView.findViewById(R.id.source_amount);
            // setFlags replaces the paint's existing flags, leaving only strike-through and
            // anti-aliasing.
            sourceAmountText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        }
    }
}
