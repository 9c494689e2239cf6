/*
 * Handles the scene-list response for SceneSelectPage by first ending the loading animation in
 * every case. On success it shows the content and stores the scenes, plus one appended
 * placeholder, in the page's virtual model and in the cache. On failure it shows the error view
 * instead. BaseCallback then counts the part as loaded.
 */
package com.iflytek.uvoice.res.scene;

import android.view.View;

import com.iflytek.addubbing.R;
import com.iflytek.domain.bean.Scene;
import com.iflytek.http.core.Response;
import com.iflytek.uvoice.helper.CacheManager;
import com.iflytek.uvoice.http.result.ScenesRequestResult;
import com.iflytek.uvoice.res.scene.virtual.CreateSceneVirtualModel;

import java.util.ArrayList;

class ScenesCallback extends SceneSelectPage.BaseCallback {

    final SceneSelectPage page;
    ScenesCallback(SceneSelectPage page) {
        // page.super() binds the inner BaseCallback to this page, so its onPartLoaded updates this
        // page's counter.
        page.super();
        this.page = page;
    }

    @Override
    public void onResponse(Response response, int i) {
        this.page.loadingView.setVisibility(View.GONE);
        this.page.loadingAnimation.stop();
        if (0 == i && null != this.page.activity) {
            this.page.scrollView.setVisibility(View.VISIBLE);
            ScenesRequestResult res = (ScenesRequestResult)response;
            page.scenes = res.scenes;
            if (null == this.page.virtualModel) {
                this.page.virtualModel = new CreateSceneVirtualModel();
            }
            // Trailing "more scenes" placeholder entry
            Scene scene = new Scene();
            scene.setSceneName(this.page.activity.getString(R.string.more_scene));
            scene.setSceneIntro(this.page.activity.getString(R.string.please_wait));
            // The placeholder gets scene number -1 and its name and intro from string resources.
            scene.setSceneNo(-1);
            if (null == page.scenes) {
                page.scenes = new ArrayList<>();
            }
            // The placeholder is added to page.scenes (the response's own list when it carries
            // one), which virtualModel then shares.
            page.scenes.add(scene);
            this.page.virtualModel.scenes = page.scenes;
            // Cached under the model's class name, with the placeholder included.
            CacheManager.putCache(this.page.virtualModel.getClass().getName(), this.page.virtualModel, true);
        } else {
            // The error view's reload button calls loadAll(true) to try again.
            this.page.scrollView.setVisibility(View.GONE);
            this.page.errorView.setVisibility(View.VISIBLE);
        }
        super.onResponse(response, i);
    }
}
