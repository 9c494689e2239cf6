/*
 * Gives the four loading callbacks empty bodies so subclasses override only what they need;
 * onDataLoaded stays abstract and must still be implemented.
 */
package com.iflytek.uvoice.common.listener;

import android.os.Bundle;

/**
 * 简单抽象, 方面使用
 *
 */
public abstract class ListenerAdapter implements Listener {

	@Override
	public void onLoading(boolean init) {
	}

	@Override
	public void onLoaded(boolean init) {
	}

	@Override
	public void onLoadingWithExtras(boolean init, Bundle extras) {
	}

	@Override
	public void onLoadedWithExtras(boolean init, Bundle extras) {
	}
}
