/*
 * Callback contract for reporting when loading starts and ends, with or without a Bundle of
 * extras, and for delivering the loaded ItemData list.
 */
package com.iflytek.uvoice.common.listener;

import android.os.Bundle;

import com.iflytek.uvoice.common.recyclerview.ItemData;

import java.util.List;

/**
 * 通用接口, 解耦合
 *
 */
public interface Listener {

	void onLoading(boolean init);

	void onLoaded(boolean init);

	void onLoadingWithExtras(boolean init, Bundle extras);

	void onLoadedWithExtras(boolean init, Bundle extras);

	void onDataLoaded(List<ItemData> items);

}
