/*
 * Shows recharge templates as cells with coin count and price. One cell is marked selected through
 * the view's activated state, picked by an index that setSelected sets before redrawing every
 * cell.
 */
package com.iflytek.uvoice.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.iflytek.addubbing.R;
import com.iflytek.domain.bean.RechargeTemplate;

import java.util.List;

/**
 * 充值档位：声币数和价格，选中的一格高亮
 */
public class TemplateAdapter extends BaseAdapter {
    private final Context context;
    private final List<RechargeTemplate> templates;
    /**
     * -1 means none is selected; it matches no position, so no cell is activated.
     */
    private int selected = -1;

    public TemplateAdapter(Context context, List<RechargeTemplate> templates) {
        this.context = context;
        this.templates = templates;
    }

    public void setSelected(int position) {
        // Takes any index without checking it; a value outside the list activates nothing.
        selected = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return templates != null ? templates.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return templates.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.recharge_template_item, parent, false);
        }
        RechargeTemplate template = templates.get(position);
        ((TextView) convertView.findViewById(R.id.coins)).setText(context.getString(R.string.template_coins, template.getCoins()));
        ((TextView) convertView.findViewById(R.id.price)).setText(context.getString(R.string.template_price, template.getReal_amount()));
        // Set on every call, true or false, so a reused cell drops the activated look left from an
        // earlier position.
        convertView.setActivated(position == selected);
        return convertView;
    }
}
