/*
 * Stores the user's drafts from a successful drafts-list response in the page's draft model, but
 * only while the user is logged in, then lets BaseCallback count this part as loaded.
 */
package com.iflytek.uvoice.res.scene;

import com.iflytek.domain.user.UserManager;
import com.iflytek.http.core.Response;
import com.iflytek.uvoice.http.result.user.User_drafts_list_qryResult;

class DraftsCallback extends SceneSelectPage.BaseCallback {

    final SceneSelectPage page;
    DraftsCallback(SceneSelectPage page) {
        // BaseCallback is an inner class of SceneSelectPage, so page.super() binds it to this page
        // and its onPartLoaded updates this page's counter.
        page.super();
        this.page = page;
    }

    @Override
    public void onResponse(Response response, int i) {
        this.page.cancelDraftsRequest();
        if (0 == i) {
            User_drafts_list_qryResult res = (User_drafts_list_qryResult)response;
            if (res.requestSuccess() && UserManager.getInstance().isLoggedIn() && this.page.draftModel != null) {
                this.page.draftModel.drafts = res.userDraftsList;
            }
        }
        super.onResponse(response, i);
    }
}
