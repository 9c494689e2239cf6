/*
 * Completion callback a DataSource calls after a load, passing itself and a Bundle of result
 * extras.
 */
package com.iflytek.uvoice.common.datasource.callback;

import android.os.Bundle;

import com.iflytek.uvoice.common.datasource.source.DataSource;

/**
 * 请求的回调接口
 */

public interface RequestCallback {
    void onSuccess(DataSource object, Bundle params);
    void onFailure(DataSource object, Bundle params);
}
