/*
 * Paged list of the user's drafts. It supports appending pages, checking hasMore against
 * total_count, and a pass that drops null entries.
 */
package com.iflytek.uvoice.http.result.user;

import com.alibaba.fastjson.annotation.JSONField;
import com.iflytek.domain.bean.UserDrafts;
import com.iflytek.domain.network.ListResponse;

import java.util.ArrayList;

public class User_drafts_list_qryResult extends ListResponse {
    public ArrayList<UserDrafts> userDraftsList;

    public int mCurIndex;

    /**
     * JSONField(deserialize = false) tells fastjson not to use these members when deserializing.
     */
    @JSONField(deserialize = false)
    @Override
    public int size() {
        return userDraftsList != null ? userDraftsList.size() : 0;
    }

    @JSONField(deserialize = false)
    @Override
    public boolean hasMore() {
        // Example: 10 loaded with total_count 10 gives false, so paging stops.
        return size() < total_count;
    }

    @JSONField(deserialize = false)
    public void addList(ArrayList<UserDrafts> list) {
        if(list != null && !list.isEmpty()) {
            if(userDraftsList == null) {
                userDraftsList = new ArrayList<UserDrafts>();
            }
            userDraftsList.addAll(list);
        }
    }

    /**
     * Removes null drafts in place. After each removal, i and size both step back so the element
     * shifted into slot i is checked next. For example, [a, null, null, b] leaves [a, b].
     */
    public void filt() {
        if (size() > 0) {
            for (int i = 0, size = size(); i < size; i++) {
                UserDrafts userDrafts = userDraftsList.get(i);
                if (userDrafts == null) {
                    userDraftsList.remove(i);
                    i--;
                    size--;
                }
            }
        }
    }
}
