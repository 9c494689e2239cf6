/*
 * Binds a user's works to RecyclerView rows. Each row shows the name, the speaker and date, a
 * status line, the first label if there is one, and action buttons. The status is the synthesis
 * progress, a synthesis error, or the audio duration. One click listener made per bind serves the
 * row and its four buttons, and it routes to WorksActionListener by which view was clicked. In
 * edit mode the actions are hidden, a checkbox mirrors each item's mSelectDelete flag and a row
 * tap becomes a selection toggle. The adapter never changes mSelectDelete itself, so a checkbox
 * changes only when its item's flag changes and the row is bound again.
 */
package com.iflytek.uvoice.user.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.iflytek.addubbing.R;
import com.iflytek.common.util.DateUtil;
import com.iflytek.domain.bean.UserWorks;
import com.iflytek.uvoice.helper.LabelContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 我的作品列表：合成中的作品显示进度；编辑模式下点击行切换选中，否则交给监听者。
 */
public class MyWorksAdapter extends RecyclerView.Adapter<MyWorksAdapter.Holder> {

    /**
     * Callbacks for taps on rows and buttons. position is the adapter position captured when the
     * row was bound.
     */
    public interface WorksActionListener {
        void onSelectToggle(UserWorks works, int position);

        void onItemClick(UserWorks works, int position);

        void onReuseClick(UserWorks works, int position);

        void onDetailClick(UserWorks works, int position);

        void onRingClick(UserWorks works, int position);

        void onShareClick(UserWorks works);
    }

    private final LabelContext labelContext;
    /**
     * Held by reference, not copied. setData swaps it and getData returns the same list object.
     */
    private ArrayList<UserWorks> works;
    /**
     * Only qryType 1 can show the ring button.
     */
    private final int qryType;
    private final WorksActionListener listener;
    /**
     * Read both at bind time and inside click handlers, so a row tap follows the current mode.
     */
    private boolean editMode;

    public MyWorksAdapter(LabelContext labelContext, ArrayList<UserWorks> works, int qryType, WorksActionListener listener) {
        this.labelContext = labelContext;
        this.works = works;
        this.qryType = qryType;
        this.listener = listener;
    }

    public void setData(ArrayList<UserWorks> works) {
        this.works = works;
        notifyDataSetChanged();
    }

    public ArrayList<UserWorks> getData() {
        return works;
    }

    /** 按创建时间从新到旧 */
    public ArrayList<UserWorks> getSortedData() {
        if (works == null) {
            return null;
        }
        // Sorts a copy, so the adapter's own order and the positions it has bound stay unchanged.
        ArrayList<UserWorks> sorted = new ArrayList<UserWorks>(works);
        Collections.sort(sorted, new Comparator<UserWorks>() {
            @Override
            public int compare(UserWorks a, UserWorks b) {
                // Returns 1 when a is older, so a larger create_at comes first: values 100 and 300
                // come out as 300, 100. Comparing instead of subtracting avoids overflow on large
                // values.
                return a.create_at < b.create_at ? 1 : (a.create_at > b.create_at ? -1 : 0);
            }
        });
        return sorted;
    }

    /**
     * Redraws every row, since the checkbox and action visibility depend on the mode.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.myworks_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, final int position) {
        final UserWorks item = works.get(position);
        holder.select.setVisibility(editMode ? View.VISIBLE : View.GONE);
        // Checked state is set on every bind, even while hidden, so a reused checkbox never shows
        // another item's selection.
        holder.select.setChecked(item.mSelectDelete);
        holder.name.setText(item.works_name);
        holder.info.setText(item.speaker_name + "  " + DateUtil.formatDate(item.create_at));
        // In-progress synthesis is checked before error; only an item in neither state shows its
        // duration, formatted from seconds.
        if (item.synthIng()) {
            holder.status.setText(holder.status.getContext().getString(R.string.works_synth_percent, item.percent));
        } else if (item.synthError()) {
            holder.status.setText(R.string.works_synth_error);
        } else {
            holder.status.setText(DateUtil.formatSecondsClock(item.audio_duration));
        }
        // Only the first label is shown, and its rgb value picks the background from labelContext.
        if (item.labels != null && !item.labels.isEmpty()) {
            holder.label.setVisibility(View.VISIBLE);
            holder.label.setBackgroundDrawable(labelContext.getBackgroundDrawable(item.labels.get(0).rgb));
            holder.label.setText(item.labels.get(0).text);
        } else {
            holder.label.setVisibility(View.GONE);
        }
        // The ring icon shows only for qryType 1 when getIsRing returns 1.
        holder.ring.setVisibility(qryType == 1 && item.getIsRing() == 1 ? View.VISIBLE : View.GONE);
        holder.actions.setVisibility(editMode ? View.GONE : View.VISIBLE);

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position captured when this row was bound.
                int pos = position;
                if (listener == null) {
                    return;
                }
                // A row tap toggles selection in edit mode and opens the item otherwise. Share is
                // the only callback that gets no position.
                if (v == holder.itemView) {
                    if (editMode) {
                        listener.onSelectToggle(item, pos);
                    } else {
                        listener.onItemClick(item, pos);
                    }
                } else if (v == holder.share) {
                    listener.onShareClick(item);
                } else if (v == holder.reuse) {
                    listener.onReuseClick(item, pos);
                } else if (v == holder.ring) {
                    listener.onRingClick(item, pos);
                } else if (v == holder.detail) {
                    listener.onDetailClick(item, pos);
                }
            }
        };
        // Listeners are attached again on every bind so that reused views route to the item bound
        // now.
        holder.itemView.setOnClickListener(clickListener);
        holder.share.setOnClickListener(clickListener);
        holder.reuse.setOnClickListener(clickListener);
        holder.ring.setOnClickListener(clickListener);
        holder.detail.setOnClickListener(clickListener);
    }

    @Override
    public int getItemCount() {
        return works != null ? works.size() : 0;
    }

    /**
     * Looks up the row's subviews once for each inflated layout.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final CheckBox select;
        final TextView name;
        final TextView info;
        final TextView status;
        final TextView label;
        final View actions;
        final View share;
        final View reuse;
        final View ring;
        final View detail;

        Holder(View itemView) {
            super(itemView);
            select = (CheckBox) itemView.findViewById(R.id.select);
            name = (TextView) itemView.findViewById(R.id.name);
            info = (TextView) itemView.findViewById(R.id.info);
            status = (TextView) itemView.findViewById(R.id.status);
            label = (TextView) itemView.findViewById(R.id.label);
            actions = itemView.findViewById(R.id.actions);
            share = itemView.findViewById(R.id.share);
            reuse = itemView.findViewById(R.id.reuse);
            ring = itemView.findViewById(R.id.ring);
            detail = itemView.findViewById(R.id.detail);
        }
    }
}
