/*
 * Pay-order screen on BaseTitleActivity. It reads the order from intent extras inside
 * createPageDelegate and builds a PayOrderPage delegate. One mode uses an existing order detail;
 * the other uses a freshly generated order with its work, speaker, price, synthesis,
 * advanced-parameter, background-music and draft extras. The right title label is "联系客服" in the
 * generated-order mode and "取消订单" in the existing-order mode. onRightNavClick compares this text
 * to choose between opening the support page and asking for a cancel reason. Back presses go to
 * the presenter first when one exists.
 */
package com.iflytek.uvoice.create.pay;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.iflytek.addubbing.R;
import com.iflytek.common.util.StringUtil;
import com.iflytek.commonactivity.ActivityDelegate;
import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.domain.bean.AdvancedParams;
import com.iflytek.domain.bean.BgMusic;
import com.iflytek.domain.bean.Label;
import com.iflytek.domain.bean.SynthInfo;
import com.iflytek.domain.bean.Tag;
import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.iflytek.uvoice.web.H5UrlHelper;
import com.iflytek.uvoice.helper.CacheManager;
import com.iflytek.uvoice.helper.SunflowerHelper;
import com.iflytek.uvoice.http.recharge.DelayPayOrderDetailRequest;
import com.iflytek.uvoice.http.recharge.PayOrderCancelRequest;
import com.iflytek.uvoice.http.result.Speaker_price_listResult;
import com.iflytek.uvoice.http.result.config.AppBaseConfigResult;
import com.iflytek.uvoice.http.result.pay.Pay_order_genResult;
import com.iflytek.uvoice.res.CommonH5Activity;

public class PayOrderActivity extends BaseTitleActivity {

    /**
     * This field is set only in createPageDelegate. A non-null value selects the existing-order
     * mode and the cancel branch.
     */
    public DelayPayOrderDetailRequest.DelayPayOrderDetailResult payOrderDetail;

    public String draftId;
    private PayOrderPage presenter;

    public String sampleId;
    public String sampleName;
    public Tag tag;

    public String preLogin;
    public int fromType;

    @Override
    protected int getLayoutId() {
        return 2;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The label depends on payOrderDetail, which is non-null only if createPageDelegate has
        // already run and found the detail extra. Otherwise the support label is shown.
        rightNavLabel.setText(payOrderDetail == null ? "联系客服" : "取消订单");
    }

    @Override
    protected ActivityDelegate createPageDelegate() {
        // The detail extra takes priority, and when it is present the generated-order extras are
        // never read.
        payOrderDetail = (DelayPayOrderDetailRequest.DelayPayOrderDetailResult) getIntent().getSerializableExtra("payorder_detail");
        if(payOrderDetail != null){
            presenter = new PayOrderPage(this, payOrderDetail);
        }else {
            Pay_order_genResult orderResult = (Pay_order_genResult) getIntent().getSerializableExtra("payorder_result");
            if (orderResult == null || orderResult.payOrder == null) {
                // With no order detail and no usable generated order, no delegate is returned and
                // presenter stays null, so the activity is closed.
                finish();
                return null;
            }
            draftId = getIntent().getStringExtra("key_draft_id");
            String workId = getIntent().getStringExtra("workid");
            sampleId = getIntent().getStringExtra("sampleid");
            sampleName = getIntent().getStringExtra("samplename");
            tag = (Tag) getIntent().getSerializableExtra("tag");
            preLogin = getIntent().getStringExtra("pre_login");
            fromType = getIntent().getIntExtra("fromtype", 0);
            presenter = new PayOrderPage(this, orderResult, workId,
                    (Label) getIntent().getSerializableExtra("speakerlabel"),
                    (Speaker_price_listResult) getIntent().getSerializableExtra("price"),
                    (SynthInfo) getIntent().getSerializableExtra("synthinfo"),
                    (AdvancedParams) getIntent().getSerializableExtra("advanced_setup_params"),
                    (BgMusic) getIntent().getSerializableExtra("bgmusic"), draftId);
        }
        // Both branches store the delegate in presenter before returning it, so navigateBack and
        // onRightNavClick can reach it.
        return presenter;
    }

    @Override
    public void navigateBack() {
        // presenter can be null when createPageDelegate returned null, and in that case default
        // back handling runs.
        if(presenter == null || !presenter.handleBackPress()){
            super.navigateBack();
        }
    }

    @Override
    protected void onRightNavClick() {
        // The label text chooses the branch, so it must match the literal set in onCreate exactly.
        if("联系客服".equals(rightNavLabel.getText())){
            AppBaseConfigResult configResult =
                    CacheManager.getAppBaseConfig();
            // The resource link is the fallback, and a non-blank contact_url from the cached
            // config overrides it.
            String link = getString(R.string.contactsus_url);
            if(configResult != null && StringUtil.isNotBlank(configResult.contact_url)){
                link = configResult.contact_url;
            }
            Intent intent = new Intent(this, CommonH5Activity.class);
            intent.putExtra("link_url", H5UrlHelper.buildUrl(link, this));
            intent.putExtra("title", getString(R.string.settings_contactsus));
            intent.putExtra("right_action", 3);
            intent.putExtra("righttv_text", "留言");
            startActivityWithAnim(intent);
            if(presenter != null){
                presenter.logPayFeedback();
            }
        }else if("取消订单".equals(rightNavLabel.getText())){
            // This branch runs only when payOrderDetail is non-null, which keeps
            // payOrderDetail.payOrder below from dereferencing null.
            SunflowerHelper.logEvent(this, "2101001_12");
            LayoutInflater inflater = LayoutInflater.from(this);
            View contentView = inflater.inflate(R.layout.order_cancel_ask_dlg, null);
            final AlertDialog dlg = new AlertDialog.Builder(this, R.style.DialogTheme)
                    .setView(contentView)
                    .create();
            // The dialog must be shown before getWindow is used to move it to the bottom.
            dlg.show();
            Window dlgWindow = dlg.getWindow();
            dlgWindow.setGravity(Gravity.BOTTOM);
            View.OnClickListener cancelAskClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // action0 to action3 share one request. action4 has no case and only dismisses
                    // the dialog.
                    switch (v.getId()){
                        case R.id.action0:;
                        case R.id.action1:;
                        case R.id.action2:;
                        case R.id.action3:;
                            new PayOrderCancelRequest(new RequestListener() {
                                @Override
                                public void onResponse(Response result, int requestType) {
                                    // The activity finishes once any response arrives, with no
                                    // check of the result.
                                    finish();
                                }
                            }, payOrderDetail.payOrder, ((TextView)v).getText().toString())
                                    .start(PayOrderActivity.this);
                            break;
                    }
                    // Dismissal runs after every click, including action4.
                    dlg.dismiss();
                }
            };
            contentView.findViewById(R.id.action0).setOnClickListener(cancelAskClickListener);
            contentView.findViewById(R.id.action1).setOnClickListener(cancelAskClickListener);
            contentView.findViewById(R.id.action2).setOnClickListener(cancelAskClickListener);
            contentView.findViewById(R.id.action3).setOnClickListener(cancelAskClickListener);
            contentView.findViewById(R.id.action4).setOnClickListener(cancelAskClickListener);
        }
    }
}
