/*
 * Adapts a list of MineMenuItem into rows of the "Mine" menu. getView reuses the row passed in and
 * fills the icon, title color, subtitle, red dot, group gap and divider from the item's fields.
 * The VIP row (itemId 0) with a non-null state takes its subtitle from stateText instead of
 * item.subtitle.
 */
package com.iflytek.uvoice.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.addubbing.R;
import com.iflytek.uvoice.user.MineMenuItem;

import java.util.ArrayList;

/**
 * "我的"页菜单：组首行上方留空，组尾行不画分隔线；会员行的副标题由状态决定。
 */
public class MineMenuAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<MineMenuItem> items;

    public MineMenuAdapter(Context context, ArrayList<MineMenuItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list shows an empty menu instead of failing.
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A reused row keeps the values of its previous item, so every view below is set again on
        // each call.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.minetab_menu_item, parent, false);
        }
        MineMenuItem item = items.get(position);
        SimpleDraweeView icon = (SimpleDraweeView) convertView.findViewById(R.id.icon);
        // A remote icon URL takes precedence over the local resource id.
        if (item.iconUrl != null) {
            icon.setImageURI(item.iconUrl);
        } else {
            icon.setImageResource(item.icon);
        }
        TextView title = (TextView) convertView.findViewById(R.id.title);
        title.setText(item.title);
        // Highlighted items use client_color, and the rest use client_title_color.
        title.setTextColor(context.getResources().getColor(item.highlighted ? R.color.client_color : R.color.client_title_color));
        TextView subtitle = (TextView) convertView.findViewById(R.id.subtitle);
        // 状态只用于会员行（itemId 0）
        subtitle.setText(item.itemId == 0 && item.state != null ? stateText(item) : item.subtitle);
        convertView.findViewById(R.id.red_dot).setVisibility(item.showRedDot ? View.VISIBLE : View.GONE);
        // The gap shows only above STARTITEM rows, and the divider is hidden only under ENDITEM
        // rows; any other type gets no gap and a divider.
        convertView.findViewById(R.id.group_gap).setVisibility(item.itemType == MineMenuItem.ItemType.STARTITEM ? View.VISIBLE : View.GONE);
        convertView.findViewById(R.id.line).setVisibility(item.itemType == MineMenuItem.ItemType.ENDITEM ? View.GONE : View.VISIBLE);
        return convertView;
    }

    private String stateText(MineMenuItem item) {
        // Maps the VIP state to subtitle text. Only expired VIP inserts a number, the item's
        // remainingDays.
        switch (item.state) {
            case NOTLOGIN:
                return context.getString(R.string.minetab_vip_notlogin);
            case NOTVIP:
                return context.getString(R.string.minetab_vip_notvip);
            case EXPIREVIP:
                return context.getString(R.string.minetab_vip_expire, item.remainingDays);
            default:
                // Any state not listed above gets the normal VIP text.
                return context.getString(R.string.minetab_vip_normal);
        }
    }
}
