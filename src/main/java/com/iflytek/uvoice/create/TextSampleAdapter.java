/*
 * Shows text templates as a list where each row has a title, a content line that expands when
 * tapped, and a select button. Row state is kept on the TextTemplate objects themselves in isOpen
 * and isSelect. bindHolder only reads these flags; the toggle methods write them and then call
 * notifyDataSetChanged to redraw every row. Selection changes go out through SelectListener, which
 * receives the chosen template and its position, or null and -1 when the selection is removed.
 */
package com.iflytek.uvoice.create;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.addubbing.R;
import com.iflytek.domain.bean.TextTemplate;

import java.util.List;

public class TextSampleAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * The list is held by reference, not copied, and the flags on its items are the adapter's only
     * row state, so whoever owns the list sees every selection and expansion.
     */
    private List<TextTemplate> templates;
    private SelectListener listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((TextSampleViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    public TextSampleAdapter(Context context, List<TextTemplate> templates, SelectListener listener) {
        this.context = context;
        this.templates = templates;
        this.listener = listener;
    }

    public TextSampleViewHolder inflateHolder(ViewGroup parent, int viewType) {
        // View.inflate with a null parent means the width and height set on the item layout's root
        // are not applied as layout params.
        View root = View.inflate(context, R.layout.item_textsample_layout, null);
        return new TextSampleViewHolder(root);
    }

    /**
     * The click handlers capture the bind-time position. Because each toggle redraws all rows, the
     * handlers are bound again with current positions after every change.
     */
    public void bindHolder(TextSampleViewHolder holder, final int position) {
        if (holder != null) {
            TextTemplate template = templates.get(position);
            if (template != null) {
                holder.titleView.setText(template.name);
                holder.contentView.setText(template.text);

                if (template.isSelect) {
                    holder.selectView.setText("已选择");
                    holder.selectView.setTextColor(context.getResources().getColor(R.color.white));
                    holder.selectView.setBackgroundResource(R.drawable.common_shape_red_round_normal);
                } else {
                    holder.selectView.setText("选择");
                    holder.selectView.setTextColor(context.getResources().getColor(R.color.color_333333));
                    holder.selectView.setBackgroundResource(R.drawable.common_shape_round_normal);
                }

                // An open row shows its full text on several lines with the close icon. A closed
                // row is cut to a single line with the open icon.
                if (template.isOpen) {
                    holder.contentView.setSingleLine(false);
                    holder.toggleView.setImageResource(R.drawable.textsample_close);
                } else {
                    holder.contentView.setSingleLine(true);
                    holder.toggleView.setImageResource(R.drawable.textsample_open);
                }

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleOpen(position);
                    }
                });

                holder.toggleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleOpen(position);
                    }
                });

                holder.selectView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleSelect(position);
                    }
                });
            }
        }
    }

    /**
     * Keeps at most one item selected. Tapping the selected item clears it and reports null and
     * -1. Tapping another item selects it, clears the rest and reports it. For example, with items
     * A, B and C and B selected, tapping C sets C, clears B and calls onSelect(C, 2).
     */
    private void toggleSelect(int selectPosition) {
        int count = getItemCount();
        for (int i = 0; i < count; i++) {
            TextTemplate template = templates.get(i);
            if (i == selectPosition) {
                if (template.isSelect) {
                    template.isSelect = false;
                    if (listener != null) {
                        listener.onSelect(null, -1);
                    }
                } else {
                    template.isSelect = true;
                    if (listener != null) {
                        listener.onSelect(template, selectPosition);
                    }
                }
            } else {
                if (template.isSelect) {
                    template.isSelect = false;
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Works like toggleSelect for the open flag but with no listener. At most one row is expanded,
     * and tapping the expanded row collapses it.
     */
    private void toggleOpen(int selectPosition) {
        int count = getItemCount();
        for (int i = 0; i < count; i++) {
            TextTemplate template = templates.get(i);
            if (i == selectPosition) {
                if (template.isOpen) {
                    template.isOpen = false;
                } else {
                    template.isOpen = true;
                }
            } else {
                if (template.isOpen) {
                    template.isOpen = false;
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so both toggle loops then do nothing.
        return templates != null ? templates.size() : 0;
    }

    public class TextSampleViewHolder extends RecyclerView.ViewHolder {
        private TextView selectView;
        private TextView titleView;
        private TextView contentView;
        private ImageView toggleView;

        public TextSampleViewHolder(View itemView) {
            super(itemView);
            selectView = (TextView) itemView.findViewById(R.id.tv_select);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            contentView = (TextView) itemView.findViewById(R.id.tv_content);
            toggleView = (ImageView) itemView.findViewById(R.id.iv_openclose);
        }
    }

    public interface SelectListener {
        void onSelect(TextTemplate template, int position);
    }
}
