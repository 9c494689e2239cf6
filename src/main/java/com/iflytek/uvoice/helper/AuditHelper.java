/*
 * Sends text to the server for review and turns the result into dialogs. audit(text) starts the
 * request and hands the response to CommAuditListener; only the latest request is reported. The
 * caller then passes the result to audit(title, result, callback) or, for a stored level, to
 * checkSensitive. Level 1 shows a notice only and never calls back. Higher levels ask for
 * confirmation and call back with false. No sensitive word means an immediate callback with true.
 * cancel stops the pending request and closes any open dialog.
 */
package com.iflytek.uvoice.helper;

import android.content.Context;

import com.iflytek.controlview.dialog.ConfirmDialog;
import com.iflytek.domain.bean.SensitiveWord;
import com.iflytek.domain.network.AuthorizedRequest;
import com.iflytek.domain.network.ParamMap;
import com.iflytek.domain.network.RequestParams;
import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.iflytek.http.core.ResponseParser;
import com.iflytek.uvoice.http.result.CommAduitTextResult;

/**
 * 文本审核：向服务端提交文本(comm_aduit_text)，按结果中的敏感词等级决定能否继续。
 * 等级1为禁止，只提示；更高等级为警告，确认后继续；没有敏感词直接继续。
 */
public class AuditHelper implements RequestListener {

    /** 审核请求的结果，code 0成功、1失败、2超时 */
    public interface CommAuditListener {
        void onAuditResult(Response response, int code);
    }

    /** 可以继续时回调，passed为false表示用户确认了警告 */
    public interface CommAuditCallback {
        void onResult(boolean passed);
    }

    private final Context context;
    private final CommAuditListener listener;
    /**
     * The request in flight; onResponse compares against it to ignore replies from earlier
     * requests.
     */
    private AuditRequest request;
    /**
     * At most one dialog at a time: showDialog closes the previous one first.
     */
    private ConfirmDialog dialog;

    public AuditHelper(Context context, CommAuditListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** 提交文本审核，结果交给CommAuditListener */
    public void audit(String text) {
        // A new audit replaces an unfinished one, so the older reply never reaches the listener.
        cancelRequest();
        request = new AuditRequest(this, text);
        request.start(context);
    }

    @Override
    public void onResponse(Response response, int code) {
        // Responses that come from a cancelled or replaced request fail this check and are
        // dropped.
        if (response == null || response.getHttpRequest() != request) {
            return;
        }
        // Cleared before the listener runs, so a new audit started from the listener is not
        // cancelled by mistake.
        request = null;
        if (listener != null) {
            listener.onAuditResult(response, code);
        }
    }

    /** 按审核结果提示，可以继续时回调callback */
    public void audit(String title, CommAduitTextResult result, CommAuditCallback callback) {
        // getWordsLevel decides both whether to block and which level the dialog uses; null means
        // no sensitive word was found.
        SensitiveWord word = result.getWordsLevel();
        if (word == null) {
            callback.onResult(true);
            return;
        }
        StringBuilder words = new StringBuilder();
        for (SensitiveWord w : result.mSenstiveWordList) {
            if (w.level > 0) {
                // Only words with level above 0 are listed, joined by "、". Example: "a" at level 2
                // and "b" at level 0 give "a".
                words.append(words.length() > 0 ? "、" : "").append(w.text);
            }
        }
        showDialog(title, word.level, words.toString(), callback);
    }

    /**
     * 作品已有的审核结果：level为敏感等级，words为敏感词，target 1为分享、0为导出
     */
    public void checkSensitive(String title, String text, int level, String words, int target, CommAuditCallback callback) {
        // A level of 0 or below passes straight away, without a dialog.
        if (level <= 0) {
            callback.onResult(true);
        } else {
            showDialog(title, level, words, callback);
        }
    }

    private void showDialog(String title, int level, String words, final CommAuditCallback callback) {
        dismissDialog();
        // The level-1 dialog has only one button and no listener, so the callback is never invoked
        // and the caller's action stops here.
        if (level == 1) {
            dialog = new ConfirmDialog(context, title, "内容包含违规词：" + words + "，请修改后再试", "知道了", "", false);
            dialog.showSingleButton();
        } else {
            dialog = new ConfirmDialog(context, title, "内容包含敏感词：" + words + "，是否继续？", "继续", "取消", false);
            dialog.setListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirmed() {
                    // false tells the caller that the user accepted the warning rather than the
                    // text passing cleanly.
                    callback.onResult(false);
                }

                @Override
                public void onCancelled() {
                }
            });
        }
        dialog.show();
    }

    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Cleared even when the dialog was already hidden, so a stale reference is never dismissed
        // again.
        dialog = null;
    }

    private void cancelRequest() {
        if (request != null) {
            request.cancelRequest();
            request = null;
        }
    }

    public void cancel() {
        cancelRequest();
        dismissDialog();
    }

    /**
     * Authorized "comm_aduit_text" request that sends the text as its only parameter and parses
     * the reply with CommAduitTextResult's own parser.
     */
    private static class AuditRequest extends AuthorizedRequest {
        private final String text;

        AuditRequest(RequestListener listener, String text) {
            super(listener, "comm_aduit_text");
            this.text = text;
        }

        @Override
        public String buildDataJson() {
            ParamMap params = new ParamMap();
            params.put("text", text);
            return new RequestParams().toJson(params);
        }

        @Override
        public Response createDefaultResponse() {
            return new CommAduitTextResult();
        }

        @Override
        public ResponseParser<? extends Response> getResponseParser() {
            return new CommAduitTextResult.ResponseParser();
        }
    }
}
