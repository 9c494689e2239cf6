/*
 * Paged list of the user's favorites. It supports appending pages, a cleanup pass, and a hasMore
 * check against total_count.
 */
package com.iflytek.uvoice.http.result.user;

import com.alibaba.fastjson.annotation.JSONField;
import com.iflytek.domain.bean.UserFavorites;
import com.iflytek.domain.network.ListResponse;

import java.util.ArrayList;

public class User_favorites_qry_listResult extends ListResponse {
    public ArrayList<UserFavorites> favoritesList;

    /**
     * Marked deserialize = false, so fastjson does not fill mCurIndex from the JSON.
     */
    @JSONField(deserialize = false)
    public int mCurIndex;

    @Override
    public int size() {
        return favoritesList != null ? favoritesList.size() : 0;
    }

    /**
     * Null or empty input is ignored. Otherwise the list is created on first use and items are
     * appended.
     */
    public void addList(ArrayList<UserFavorites> list) {
        if(list != null && !list.isEmpty()) {
            if(favoritesList == null) {
                favoritesList = new ArrayList<UserFavorites>();
            }
            favoritesList.addAll(list);
        }
    }

    /**
     * Drops any favorite that is null or whose works is null. After each removal, i and size step
     * back so the shifted-in item is not skipped. With three items where only the middle one lacks
     * works, two remain.
     */
    public void filt() {
        if (size() > 0) {
            for (int i = 0, size = size(); i < size; i++) {
                UserFavorites userFavorites = favoritesList.get(i);
                if (userFavorites == null || userFavorites.works == null) {
                    favoritesList.remove(i);
                    i--;
                    size--;
                }
            }
        }
    }

    @Override
    public boolean hasMore() {
        return size() < total_count;
    }
}
