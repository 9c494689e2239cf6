/*
 * Paged list of video works. Unlike the other list results, the list starts empty rather than
 * null, though size() and addList still handle it being set to null.
 */
package com.iflytek.uvoice.http.result.user;

import com.alibaba.fastjson.annotation.JSONField;
import com.iflytek.domain.bean.VideoWorks;
import com.iflytek.domain.network.ListResponse;

import java.util.ArrayList;

public class VideoWorksListResult extends ListResponse {
    public ArrayList<VideoWorks> workses = new ArrayList<VideoWorks>();

    public int mCurIndex;

    @JSONField(deserialize = false)
    @Override
    public int size() {
        return workses != null ? workses.size() : 0;
    }

    @JSONField(deserialize = false)
    @Override
    public boolean hasMore() {
        // Example: 12 loaded with total_count 12 gives false, so paging stops.
        return size() < total_count;
    }

    @JSONField(deserialize = false)
    public void addList(ArrayList<VideoWorks> list) {
        // Null or empty input changes nothing. Otherwise items are appended after those already
        // loaded.
        if(list != null && !list.isEmpty()) {
            if(workses == null) {
                workses = new ArrayList<VideoWorks>();
            }
            workses.addAll(list);
        }
    }

}
