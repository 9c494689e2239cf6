package com.iflytek.uvoice.http.result.user;

import com.iflytek.domain.network.BaseResponse;

/**
 * Holds three counters read from the stat reply.
 */
public class User_data_statResult extends BaseResponse {
    public int works_count;
    public int fav_count;
    public int drafts_count;
}
