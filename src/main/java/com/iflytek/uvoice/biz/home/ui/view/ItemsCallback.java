/*
 * Hands over a complete list of ItemData in one call.
 */
package com.iflytek.uvoice.biz.home.ui.view;

import com.iflytek.uvoice.common.recyclerview.ItemData;

import java.util.List;

public interface ItemsCallback {

    void setItems(List<ItemData> itemDatas);
}
