/*
 * Parses a paged favorites reply into a User_favorites_qry_listResult. parserBaseParam sets the
 * base fields, every element of the body's favoritesList array is wrapped in a UserFavorites in
 * array order, and parsePageInfo reads paging data from the same JSON.
 */
package com.iflytek.uvoice.http.parser.user;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.StringUtil;
import com.iflytek.domain.bean.UserFavorites;
import com.iflytek.domain.network.BaseResponse;
import com.iflytek.domain.network.PagedResponseParser;
import com.iflytek.uvoice.http.result.user.User_favorites_qry_listResult;
import java.io.IOException;
import java.util.ArrayList;

public class UserFavoritesListParser extends PagedResponseParser {
    @Override
    public BaseResponse parse(String text) throws IOException {
        User_favorites_qry_listResult result = new User_favorites_qry_listResult();
        parserBaseParam(result, text);
        if (StringUtil.isNotBlank(result.body)) {
            JSONObject json = JSONObject.parseObject(result.body);
            JSONArray favoritesListArray = json.getJSONArray("favoritesList");
            // A missing array leaves favoritesList unassigned, while an empty array produces an
            // empty list.
            if (favoritesListArray != null) {
                result.favoritesList = new ArrayList<UserFavorites>();
                for (int i = 0; i < favoritesListArray.size(); i++) {
                    result.favoritesList.add(new UserFavorites(favoritesListArray.getJSONObject(i)));
                }
            }
            // Runs whether or not favoritesList was present, as long as the body is not blank.
            parsePageInfo(result, json);
        }
        return result;
    }
}
