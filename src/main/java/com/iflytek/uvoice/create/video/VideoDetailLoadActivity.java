/*
 * Opens a video template from a URI. It reads the id, requests the template detail while a
 * cancellable loading dialog is shown, caches the result, and then opens VideoDetailActivity with
 * needrequest false before finishing itself. An EmptyPage is the delegate while the request runs.
 * Only a response from the request currently held is handled, and dismissing the dialog cancels
 * that request.
 */
package com.iflytek.uvoice.create.video;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.iflytek.addubbing.R;
import com.iflytek.common.util.StringUtil;
import com.iflytek.commonactivity.ActivityDelegate;
import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.iflytek.uvoice.helper.CacheManager;
import com.iflytek.uvoice.http.request.VideoTemplateRequest;
import com.iflytek.uvoice.http.result.Video_template_detailResult;
import com.iflytek.uvoice.res.EmptyPage;

public class VideoDetailLoadActivity extends BaseTitleActivity implements RequestListener {
    private String videoId;
    private VideoTemplateRequest detailRequest;

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected ActivityDelegate createPageDelegate() {
        ActivityDelegate page = null;
        Uri uri = getIntent().getData();
        if (uri != null) {
            videoId = uri.getQueryParameter("id");
            if (videoId == null) {  // 取不到id时，把scheme之后的部分作为查询串重新解析
                String scheme = uri.getScheme() + "://";
                // Everything after the scheme separator is put behind "query?", so an id written
                // straight after the scheme becomes a normal query parameter.
                uri = Uri.parse(scheme + "query?" + uri.toString().substring(scheme.length()));
                videoId = uri.getQueryParameter("id");
            }
        }
        Log.e("jsmith", "id:" + videoId);

        // Without a non-blank id no request is made and the delegate is null.
        if (StringUtil.isNotBlank(videoId)) {
            requestDetail(videoId);
            page = new EmptyPage(this);
        }

        return page;
    }

    private void requestDetail(String id) {
        // Any earlier request is cancelled first, so the identity check in onResponse only accepts
        // the newest one.
        cancelRequest();
        detailRequest = new VideoTemplateRequest(this, id);
        detailRequest.start(this);

        // Dialog id 1 is the one that onDialogDismissed checks.
        showLoadingDialog(-1, true, 1);
    }

    private void cancelRequest() {
        if (detailRequest != null) {
            detailRequest.cancelRequest();
            detailRequest = null;
        }
    }

    @Override
    protected void onDialogDismissed(int dialog) {
        // Cancelling clears detailRequest, so a late response no longer matches and is dropped.
        if (dialog == 1) {
            cancelRequest();
        }
    }

    @Override
    protected void onRightNavClick() {
    }

    @Override
    public void onResponse(Response response, int code) {
        // Responses from a cancelled or replaced request fail this identity check and are ignored.
        if (response != null && response.getHttpRequest() == detailRequest) {
            handleDetailResult(response, code);
        }
    }

    private void handleDetailResult(Response res, final int code) {
        dismissLoadingDialog();
        // Codes 1 and 2 show a network error or timeout toast and close the activity; any other
        // code is cast to the detail result.
        if (code == 1) {
            showToastResId(R.string.network_exception_retry_later);
            finish();
        } else if (code == 2) {
            showToastResId(R.string.network_timeout);
            finish();
        } else {
            Video_template_detailResult videoResult = (Video_template_detailResult) res;
            if (videoResult.requestSuccess()) {
                // A successful result with a null template neither navigates nor finishes, so this
                // activity stays open.
                if (videoResult.template != null) {
                    CacheManager.saveVideoDetail(videoResult, videoId);  //缓存数据
                    Intent intent = new Intent(this, VideoDetailActivity.class);
                    intent.putExtra("video_template", videoResult.template);
                    // VideoDetailActivity passes this flag to its page in place of the default
                    // true.
                    intent.putExtra("needrequest", false);
                    startActivityWithAnim(intent);
                    finish();
                }
            } else {
                showToastText(videoResult.getMessage());
                finish();
            }
        }
    }
}
