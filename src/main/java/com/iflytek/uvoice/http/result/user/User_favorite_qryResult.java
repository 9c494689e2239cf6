/*
 * Wraps the stored flag in a boolean helper.
 */
package com.iflytek.uvoice.http.result.user;

import com.iflytek.domain.network.BaseResponse;

/**
 * 作品是否已被当前用户收藏（is_stored为1）
 */
public class User_favorite_qryResult extends BaseResponse {
    public int is_stored;

    /**
     * Any value other than 1, including 0, reads as not stored.
     */
    public boolean isStored() {
        return is_stored == 1;
    }
}
