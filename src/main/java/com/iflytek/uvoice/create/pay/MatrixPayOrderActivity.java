/*
 * Pay-order screen that builds a PayOrderPage delegate from intent extras in one of two modes. The
 * first is an existing order from "payorder_detail". The second is a freshly generated order from
 * "payorder_result", together with the work, speaker, price, synthesis, advanced-parameter,
 * background-music and draft extras. The right title action opens the support page in the
 * generated-order mode and a cancel-reason dialog in the existing-order mode. The label text
 * stored in rightNavLabel is what onActionClick checks to choose the branch. Back presses go to
 * the presenter first and reach the default handling only when it does not consume them.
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
import com.iflytek.commonactivity.BaseActivity;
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

public class MatrixPayOrderActivity extends BaseActivity {

    private PayOrderPage presenter;

    /**
     * A non-null value marks the existing-order mode. It sets the right label to "取消订单", and the
     * cancel request reads payOrder from it.
     */
    public DelayPayOrderDetailRequest.DelayPayOrderDetailResult payOrderDetail;

    public String draftId;

    public String sampleId;
    public String sampleName;
    public Tag tag;

    public String preLogin;
    public int fromType;

    private ViewClickCallback contactListener = new ViewClickCallback(){
        @Override
        public void onNavClick(View v) {
            onActionClick();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_title_layout);
        setTitle("支付订单");
        setRightNav("在线客服", contactListener);
        setTitleBackground(R.drawable.recharge_title_bg);

        // The detail extra is checked first. When it is present, all other order extras are
        // ignored.
        payOrderDetail = (DelayPayOrderDetailRequest.DelayPayOrderDetailResult) getIntent().getSerializableExtra("payorder_detail");
        if(payOrderDetail != null){
            presenter = new PayOrderPage(this, payOrderDetail);
        }else {
            Pay_order_genResult orderResult = (Pay_order_genResult) getIntent().getSerializableExtra("payorder_result");
            // Without a usable generated order the activity finishes before any delegate is set.
            // The return also skips the label and setPageDelegate.
            if (orderResult == null || orderResult.payOrder == null) {
                finish();
                return;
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
        // The label text also serves as the mode flag. onActionClick compares against these exact
        // literals, so the two places must stay in sync.
        rightNavLabel.setText(payOrderDetail == null ? "在线客服" : "取消订单");
        setPageDelegate(presenter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SunflowerHelper.logEvent(this, "FT05001");
    }

    @Override
    public void navigateBack() {
        if(!presenter.handleBackPress()){
            super.navigateBack();
        }
    }

    protected void onActionClick() {
        if("在线客服".equals(rightNavLabel.getText())){
            AppBaseConfigResult configResult =
                    CacheManager.getAppBaseConfig();
            // The resource link is the fallback, and a non-blank contact_url from the cached app
            // config replaces it.
            String link = getString(R.string.contactsus_url);
            if(configResult != null && StringUtil.isNotBlank(configResult.contact_url)){
                link = configResult.contact_url;
            }
            Intent intent = new Intent(this, CommonH5Activity.class);
            intent.putExtra("link_url", H5UrlHelper.buildUrl(link, this));
            intent.putExtra("title", getString(R.string.settings_contactsus));
            // The H5 page gets right action 3 with a "留言" label and the contact-us title.
            intent.putExtra("right_action", 3);
            intent.putExtra("righttv_text", "留言");
            startActivityWithAnim(intent);
            if(presenter != null){
                presenter.logPayFeedback();
            }
        }else if("取消订单".equals(rightNavLabel.getText())){
            // The cancel branch is reachable only in detail mode, so payOrderDetail is non-null
            // inside the listener below.
            SunflowerHelper.logEvent(this, "2101001_12");
            LayoutInflater inflater = LayoutInflater.from(this);
            View contentView = inflater.inflate(R.layout.order_cancel_ask_dlg, null);
            // The dialog is shown before its window is read, and the window's gravity is then set
            // so it sits at the bottom.
            final AlertDialog dlg = new AlertDialog.Builder(this, R.style.DialogTheme)
                    .setView(contentView)
                    .create();
            dlg.show();
            Window dlgWindow = dlg.getWindow();
            dlgWindow.setGravity(Gravity.BOTTOM);
            View.OnClickListener cancelAskClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // action0 to action3 fall through to one shared cancel request. action4 has no
                    // case, so it only dismisses the dialog.
                    switch (v.getId()){
                        case R.id.action0:;
                        case R.id.action1:;
                        case R.id.action2:;
                        case R.id.action3:;
                            new PayOrderCancelRequest(new RequestListener() {
                                @Override
                                public void onResponse(Response result, int requestType) {
                                    // The activity finishes on any response, and the result is not
                                    // inspected.
                                    finish();
                                }
                            }, payOrderDetail.payOrder, ((TextView)v).getText().toString())
                                    .start(MatrixPayOrderActivity.this);
                            break;
                    }
                    // The dialog is dismissed after every click, whether or not a request was
                    // sent.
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
