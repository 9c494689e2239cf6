package com.iflytek.uvoice.http.result.user;

import com.iflytek.domain.network.BaseResponse;

/**
 * Holds the draft id returned after a save.
 */
public class User_drafts_saveResult extends BaseResponse {
    public String drafts_id;
}
