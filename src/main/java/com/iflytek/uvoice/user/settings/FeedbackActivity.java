/*
 * Feedback screen, where an inline ActivityDelegate inflates a text box and a confirm button.
 * Confirm rejects blank input with a hint. Otherwise it shows a loading dialog and sends the
 * trimmed text in a UserFeedbackRequest. The callback closes the dialog, then either finishes with
 * RESULT_OK or shows a failure message and leaves the text in place for another try.
 */
package com.iflytek.uvoice.user.settings;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.iflytek.addubbing.R;
import com.iflytek.common.util.StringUtil;
import com.iflytek.commonactivity.ActivityDelegate;
import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.domain.network.BaseResponse;
import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.iflytek.uvoice.http.request2.UserFeedbackRequest;

/**
 * 意见反馈：填写内容后提交到服务端，成功后以RESULT_OK返回；失败时提示并留在本页
 */
public class FeedbackActivity extends BaseTitleActivity {

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void onRightNavClick() {
    }

    @Override
    protected ActivityDelegate createPageDelegate() {
        return new ActivityDelegate(this) {
            @Override
            protected View createView() {
                View view = LayoutInflater.from(activity).inflate(R.layout.feedback_layout, null);
                final EditText contentEdit = (EditText) view.findViewById(R.id.content_edit);
                view.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Trimmed before the blank check, so input of only spaces or newlines
                        // counts as empty.
                        if (StringUtil.isBlank(contentEdit.getText().toString().trim())) {
                            showToastById(R.string.feedback_input_tips);
                        } else {
                            // The dialog is opened before the request starts and closed first in
                            // the callback, on success and failure alike.
                            showLoadingDialog(-1, false, 0);
                            // The content sent is read and trimmed again from the field at the
                            // moment of sending.
                            new UserFeedbackRequest(new RequestListener() {
                                @Override
                                public void onResponse(Response response, int errorCode) {
                                    dismissLoadingDialog();
                                    // errorCode 0 means the transport succeeded, and
                                    // requestSuccess then checks the server's own result.
                                    if (errorCode == 0 && ((BaseResponse) response).requestSuccess()) {
                                        // RESULT_OK tells the caller that the feedback went
                                        // through before the screen closes.
                                        activity.setResult(Activity.RESULT_OK);
                                        activity.finish();
                                    } else {
                                        showToastById(R.string.feedback_failed);
                                    }
                                }
                            }, contentEdit.getText().toString().trim()).start(activity);
                        }
                    }
                });
                return view;
            }

            @Override
            public CharSequence getTitle() {
                return activity.getString(R.string.settings_feedback);
            }

            @Override
            public void onHostActivityResult(int requestCode, int resultCode, Intent data) {
            }

            @Override
            public void onCancel(DialogInterface dialog) {
            }
        };
    }
}
