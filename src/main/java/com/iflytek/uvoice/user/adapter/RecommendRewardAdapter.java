/*
 * Lists referral reward records in a RecyclerView. Each row shows the referred user's phone
 * number, the referral time and the reward amount; setData swaps the list and redraws every row.
 */
package com.iflytek.uvoice.user.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iflytek.addubbing.R;
import com.iflytek.common.util.DateUtil;
import com.iflytek.domain.bean.PayOrder;
import com.iflytek.domain.bean.RechargeRecommend;

import java.util.List;

/**
 * 推荐奖励记录：被推荐人手机号、推荐时间和奖励的声币
 */
public class RecommendRewardAdapter extends RecyclerView.Adapter<RecommendRewardAdapter.Holder> {
    /**
     * May be null, and getItemCount then reports zero, so no row is bound.
     */
    private List<RechargeRecommend> records;

    public RecommendRewardAdapter(List<RechargeRecommend> records) {
        this.records = records;
    }

    public void setData(List<RechargeRecommend> records) {
        this.records = records;
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recommendreward_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        RechargeRecommend record = records.get(position);
        holder.phone.setText(record.recommended_user_phone);
        // The referral time is formatted through DateUtil.formatDate.
        holder.time.setText(DateUtil.formatDate(record.recommended_time));
        // The award amount goes through PayOrder.getYuan before it fills the reward_coins text.
        holder.award.setText(holder.award.getContext().getString(R.string.reward_coins,
                PayOrder.getYuan(record.recommending_user_award_amount)));
    }

    @Override
    public int getItemCount() {
        return records != null ? records.size() : 0;
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView phone;
        final TextView time;
        final TextView award;

        /**
         * Looks up the three text views once for each inflated row.
         */
        Holder(View itemView) {
            super(itemView);
            phone = (TextView) itemView.findViewById(R.id.phone);
            time = (TextView) itemView.findViewById(R.id.time);
            award = (TextView) itemView.findViewById(R.id.award);
        }
    }
}
