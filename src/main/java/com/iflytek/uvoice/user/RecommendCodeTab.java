/*
 * Lets the logged-in user enter a recommendation code to bind to their account, and shows a
 * promotional banner above the form. If the cached user info already has a recommender phone,
 * createView swaps the form for the already-recommended message. Banners are read first from
 * CacheManager on a background task and then from the network; both paths end in showBanner, which
 * also refreshes the title so getTitle can use the second banner's name. A successful bind
 * replaces the input with the success layout and asks UVoiceService to refresh the user info.
 */
package com.iflytek.uvoice.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.drawee.view.DraweeView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.addubbing.R;
import com.iflytek.common.util.StringUtil;
import com.iflytek.commonactivity.ActivityDelegate;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.commonbizhelper.image.ImageLoader;
import com.iflytek.controlview.dialog.LoadingDialog;
import com.iflytek.domain.user.UserManager;
import com.iflytek.domain.bean.Banner;
import com.iflytek.domain.bean.PayOrder;
import com.iflytek.domain.bean.UserInfo;
import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.iflytek.uvoice.UVoiceApplication;
import com.iflytek.uvoice.helper.CacheManager;
import com.iflytek.uvoice.http.request.BannersRequest;
import com.iflytek.uvoice.http.request2.UserBindRecommenderRequest;
import com.iflytek.uvoice.http.result.Banners_qryResult;
import com.iflytek.uvoice.http.result.user.User_bind_recommenderResult;
import com.iflytek.uvoice.service.UVoiceService;

/** 填写推荐码页面 */
public class RecommendCodeTab extends ActivityDelegate implements View.OnClickListener, RequestListener {
    private SimpleDraweeView bannerImage;
    private TextView bannerText;
    private View inputLayout;
    private EditText codeEdit;
    private View clearButton;
    private View confirmButton;

    // 成功
    private View successLayout;
    private View congratulationView;
    private TextView successTips;
    private View recommendButton;

    /**
     * Written on the cache task in onDelayedInit and by bannerListener, and read by getTitle and
     * showBanner, which use only the entry at index 1.
     */
    private Banners_qryResult banners;
    private BannersRequest bannerRequest;

    public RecommendCodeTab(AnimationActivity activity) {
        super(activity);
    }

    @Override
    protected View createView() {
        View view = LayoutInflater.from(UVoiceApplication.getInstance()).inflate(R.layout.recommendcode_layout, null);
        bannerImage = (SimpleDraweeView) view.findViewById(R.id.banner);
        bannerText = (TextView) view.findViewById(R.id.banner_text);
        inputLayout = view.findViewById(R.id.input_layout);
        clearButton = view.findViewById(R.id.clear);
        clearButton.setOnClickListener(this);
        codeEdit = (EditText) view.findViewById(R.id.code_edit);
        confirmButton = view.findViewById(R.id.confirm);
        confirmButton.setOnClickListener(this);
        successLayout = view.findViewById(R.id.success_layout);
        congratulationView = view.findViewById(R.id.congratulation);
        successTips = (TextView) view.findViewById(R.id.success_tips);
        recommendButton = view.findViewById(R.id.recommend);
        recommendButton.setOnClickListener(this);

        successLayout.setVisibility(View.GONE);

        UserInfo userInfo = UserManager.getInstance().userInfo;
        // A non-blank recommender_phone means a code is already bound, so the form is hidden from
        // the start.
        if (userInfo != null && StringUtil.isNotBlank(userInfo.recommender_phone)) {
            congratulationView.setVisibility(View.GONE);
            inputLayout.setVisibility(View.GONE);
            successLayout.setVisibility(View.VISIBLE);
            successTips.setText(R.string.recommendcode_recommended);
        }

        return view;
    }

    @Override
    protected void onDelayedInit() {
        // The cache read runs off the UI thread, and message 1510 brings control back to the UI
        // thread before any view is touched.
        CacheManager.executeTask(new Runnable() {
            @Override
            public void run() {
                banners = CacheManager.getBanners(200026);
                uiHandler.obtainMessage(1510).sendToTarget();
            }
        });
    }

    @Override
    protected void onMessage(Message message) {
        switch (message.what) {
        case 1510:
            // Cached banners are shown first, then a network reload replaces them if it succeeds.
            showBanner();
            loadBanners();
            break;
        }
    }

    @Override
    public CharSequence getTitle() {
        String title = activity.getString(R.string.recommendcode_title);
        // Needs at least two banners and uses index 1; with zero or one banner the default title
        // string stays.
        if (banners != null && banners.size() > 1) {
            Banner banner = banners.banners.get(1);
            if (banner != null && StringUtil.isNotBlank(banner.banner_name)) {
                title = banner.banner_name;
            }
        }
        return title;
    }

    @Override
    public void onHostActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }

    @Override
    public void onTimeout(LoadingDialog dlg, int resultCode) {
    }

    private void loadBanners() {
        cancelBannerRequest();
        // Cancels any pending banner request first, so only the newest reply passes the identity
        // check in bannerListener.
        bannerRequest = new BannersRequest("推荐赚声币", bannerListener);
        bannerRequest.start(activity);
    }

    private final RequestListener bannerListener = new RequestListener() {
        @Override
        public void onResponse(Response response, int resultCode) {
            if (response.getHttpRequest() == bannerRequest) {
                // Drops the stored request once its reply arrives. A successful reply is shown and
                // saved under the same cache key that onDelayedInit reads.
                cancelBannerRequest();
                dismissLoadingDialog();
                if (resultCode == 0) {
                    Banners_qryResult result = (Banners_qryResult) response;
                    if (result.requestSuccess()) {
                        banners = result;
                        showBanner();
                        CacheManager.saveBanners(result, 200026);
                    }
                }
            }
        }
    };

    private void cancelBannerRequest() {
        if (bannerRequest != null) {
            bannerRequest.cancelRequest();
            bannerRequest = null;
        }
    }

    private void showBanner() {
        if (banners != null && banners.size() > 1) {
            Banner banner = banners.banners.get(1);
            if (banner != null) {
                // The cast requires the host activity to be a BaseTitleActivity; the refreshTitle
                // call below makes getTitle's banner name show.
                ImageLoader.load((DraweeView) bannerImage, banner.img_url);
                bannerText.setText(banner.banner_text);
                ((BaseTitleActivity) activity).refreshTitle();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == clearButton) {
            codeEdit.setText("");
        } else if (v == confirmButton) {
            submitCode();
        } else if (v == recommendButton) {
            openRecommendFds();
        }
    }

    /** 跳转到推荐好友页面并关闭当前页面 */
    private void openRecommendFds() {
        Intent intent = new Intent(activity, RecommendFdsActivity.class);
        activity.startActivityWithAnim(intent);
        activity.finish();
    }

    private void submitCode() {
        String code = codeEdit.getText().toString().trim();
        // The code is trimmed, and a blank code stops with a toast without sending anything.
        if (StringUtil.isBlank((CharSequence) code)) {
            showToast("请输入推荐码");
        } else {
            cancelBindRequest();
            // Any earlier bind request is cancelled first, and the stored reference is how
            // onResponse recognises this reply.
            bindRequest = new UserBindRecommenderRequest(this, 2, code, UserManager.getInstance().getUserId());
            bindRequest.start(activity);
            showLoadingDialog(-1, false, 0);
        }
    }

    private UserBindRecommenderRequest bindRequest;

    private void cancelBindRequest() {
        if (bindRequest != null) {
            bindRequest.cancelRequest();
            bindRequest = null;
        }
    }

    @Override
    public void onResponse(Response response, int resultCode) {
        if (response.getHttpRequest() == bindRequest) {
            cancelBindRequest();
            dismissLoadingDialog();
            if (resultCode == 1) {
                showToastById(R.string.network_exception_retry_later);
            } else if (resultCode == 2) {
                showToastById(R.string.network_timeout);
            } else {
                User_bind_recommenderResult result = (User_bind_recommenderResult) response;
                if (result.requestSuccess()) {
                    inputLayout.setVisibility(View.GONE);
                    successLayout.setVisibility(View.VISIBLE);
                    successTips.setText(String.format(activity.getString(R.string.recommendcode_success_tips), PayOrder.getYuan(result.recommended_award_amount)));
                    // When the award formats as "0", the tips line is hidden and only the rest of
                    // the success layout shows.
                    if (PayOrder.getYuan(result.recommended_award_amount).equals("0")) {
                        successTips.setVisibility(View.GONE);
                    }

                    // Asks the service to reload the user info after a successful bind.
                    UVoiceService.startRefreshUserInfo(activity);
                } else {
                    showToast(result.getMessage());
                }
            }
        }
    }

    @Override
    public Intent getResultIntent() {
        // Returns an empty intent with no extras.
        return new Intent();
    }
}
