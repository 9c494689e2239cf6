/*
 * Holds the sharing contents from a response. The list is created lazily, so size() reports 0 and
 * add() builds the list when none has been set yet.
 */
package com.iflytek.uvoice.http.result.config;

import com.iflytek.domain.bean.SharingContent;
import com.iflytek.domain.network.BaseResponse;

import java.util.ArrayList;

public class App_cfg_sharingResult extends BaseResponse {
    public ArrayList<SharingContent> sharingContents;

    public int size() {
        return sharingContents != null ? sharingContents.size() : 0;
    }

    public void add(SharingContent p) {
        if(sharingContents == null) {
            sharingContents = new ArrayList<SharingContent>();
        }
        sharingContents.add(p);
    }
}
