/*
 * RequestCallback that moves each result onto the main thread through TaskRunner before touching
 * the controller. On success it swaps in the source's new rows, then reports hasMore and the
 * extras. On failure it only reports the extras. The controller field must be assigned before any
 * callback runs.
 */
package com.iflytek.uvoice.common.datasource.controller;

import android.os.Bundle;

import com.iflytek.uvoice.common.datasource.callback.RequestCallback;
import com.iflytek.uvoice.common.datasource.source.DataSource;
import com.iflytek.uvoice.common.task.TaskRunner;

/**
 * 数据源回调
 */
class ListControllerCallback implements RequestCallback {
    ListController controller;

    @Override
    public void onSuccess(final DataSource source, final Bundle extras) {
        TaskRunner.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // Rows are replaced first, so the view holds the new list before the load state
                // callbacks arrive.
                controller.replaceSourceEntries(source);

                if (controller.getView() != null) {
                    controller.getView().onLoaded(source.hasMore());
                    controller.getView().onLoadingWithExtras(true, extras);
                }
            }
        });
    }

    @Override
    public void onFailure(final DataSource source, final Bundle params) {
        TaskRunner.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (controller.getView() != null) {
                    controller.getView().onLoadingWithExtras(false, params);
                }
            }
        });

    }
}
