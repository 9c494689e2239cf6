/*
 * Paged list of the user's works, with a public mCurIndex field alongside it.
 */
package com.iflytek.uvoice.http.result.user;

import com.iflytek.uvoice.common.log.Logger;
import com.iflytek.domain.bean.UserWorks;
import com.iflytek.domain.network.ListResponse;

import java.util.ArrayList;

public class Qry_user_works_listResult extends ListResponse {
    public ArrayList<UserWorks> userWorksList;

    public int mCurIndex;

    @Override
    public int size() {
        return userWorksList != null ? userWorksList.size() : 0;
    }

    @Override
    public boolean hasMore() {
        // Logs the loaded size and total_count under the "devuser" tag on every call.
        Logger.debug("devuser", "size" + size() + "total_count" + total_count);
        // More pages remain while fewer items are loaded than total_count. For example, 10 of 25
        // gives true.
        return size() < total_count;
    }

    public void addList(ArrayList<UserWorks> list) {
        // Null or empty pages are ignored. Otherwise the list is created if needed and items are
        // appended in order.
        if(list != null && !list.isEmpty()) {
            if(userWorksList == null) {
                userWorksList = new ArrayList<UserWorks>();
            }
            userWorksList.addAll(list);
        }
    }

}
