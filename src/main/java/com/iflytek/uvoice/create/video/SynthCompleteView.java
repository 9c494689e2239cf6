/*
 * Plays a just-synthesized local video, and a tap on the preview button turns it into a video
 * order. startCreate first sends a logged-out user to login. Once logged in, it uses the given
 * price list or fetches one with VideoPriceRequest: a free list goes to createFreeOrder, otherwise
 * the first price goes to createPaidOrder. Both hand ImageEditHelper the local file and, when this
 * same file was uploaded before, its URL. The callbacks setOrderId, onUploadComplete and
 * onPayOrderGenerated then either open the works detail screen or show PayDialog. A pay type
 * reported to onPayTypeSelected runs through PayCoordinator until onPaySuccess. The upload path
 * and URL are set as the host activity's result on back and on finish.
 */
package com.iflytek.uvoice.create.video;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.iflytek.addubbing.R;
import com.iflytek.http.core.Response;
import com.iflytek.http.core.RequestListener;
import com.iflytek.common.util.FileUtil;
import com.iflytek.common.util.StringUtil;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.domain.user.UserManager;
import com.iflytek.domain.bean.Tag;
import com.iflytek.domain.bean.VideoPrice;
import com.iflytek.domain.bean.VideoTemplate;
import com.iflytek.domain.bean.VideoWorks;
import com.iflytek.uvoice.helper.SunflowerHelper;
import com.iflytek.uvoice.helper.pay.PayCoordinator;
import com.iflytek.uvoice.http.request.VideoPriceRequest;
import com.iflytek.uvoice.http.result.Video_price_listResult;
import com.iflytek.uvoice.http.result.pay.Pay_order_genResult;
import com.iflytek.uvoice.res.AbstractVideoPlayer;
import com.iflytek.uvoice.user.MatrixLoginActivity;
import com.iflytek.uvoice.user.PayTypeSelector;

import java.util.HashMap;

/**
 * 制作完成后，播放界面，属于VideoPlayer的延展，包括上传等功能
 *
 */
public class SynthCompleteView extends AbstractVideoPlayer implements RequestListener,ImageEditHelper.ImageEditListener, PayCoordinator.PayCallback, PayTypeSelector.PayListener{
    //合成本地地址
    private String localPath;

    /**
     * URL from the last upload; together with uploadPath it lets needUpload skip re-uploading the
     * same file, and getResultIntent returns both.
     */
    private String uploadUrl;
    //已上传视频的本地路径
    private String uploadPath;
    //价格列表
    private Video_price_listResult priceList;
    //支付辅助类
    private PayCoordinator payHelper;
    //视频模板实例
    private VideoTemplate template;
    //支付类型
    private String payType;
    //标签实例
    private Tag tag;
    /**
     * Kept so onHostActivityResult can forward activity results to the pay dialog once one has
     * been shown.
     */
    private PayDialog payDialog;
    /**
     * Delivered through setOrderId, passed into each later uploadAndCreateOrder call, and used as
     * the works id in openWorksAndFinish.
     */
    private String orderId;
    /**
     * Set in onPayOrderGenerated; PayDialog and PayCoordinator.startPay use it, and
     * openWorksAndFinish reads its discount amounts for tracking.
     */
    private Pay_order_genResult payOrder;
    private RelativeLayout payIconLayout;
    private View previewButton;
    //是否是免费制作
    private boolean firstAttempt = true;
    /**
     * Chooses which amount onPayOrderGenerated tests for zero: discount_amount when true,
     * real_amount when false.
     */
    private boolean useIdle = false;
    /**
     * The only request whose reply onResponse accepts; replaced on every fetch.
     */
    private VideoPriceRequest priceRequest;
    /**
     * Price taken by selectFirstPrice; read by the zero-amount check in onPayOrderGenerated and by
     * the tracking parameters.
     */
    private VideoPrice selectedPrice;
    /**
     * Login state at the moment of the preview tap, reported as has_pre_login.
     */
    private boolean hasPreLogin;

    /**
     * uploadPath and uploadUrl may describe an earlier upload; they are reused only when
     * uploadPath equals localPath (see needUpload). pricelist may be null, and then the first
     * logged-in tap fetches prices.
     */
    public SynthCompleteView(AnimationActivity activity, Tag tag, VideoTemplate template, String localPath, Video_price_listResult pricelist, String uploadPath, String uploadUrl) {
        super(activity);
        this.tag = tag;
        this.template = template;
        this.localPath = localPath;
        this.priceList = pricelist;
        this.uploadPath = uploadPath;
        this.uploadUrl = uploadUrl;
    }



    @Override
    public void onPlayerMissing() {
    }

    @Override
    protected void onViewAttached() {
        super.onViewAttached();
        // PayCoordinator is created on attach rather than in the constructor, so requestPayInfo
        // returns early until the view is attached; the receiver registered here is released in
        // onDestroyed.
        payHelper = new PayCoordinator(activity, this);
        payHelper.registerConsumeReceiver();

    }

    @Override
    protected View createView() {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.synth_complete_layout, null);
        payIconLayout = (RelativeLayout) view.findViewById(R.id.player_layout);
        previewButton = view.findViewById(R.id.preview_btn);
        // Registering the click here routes preview taps to onClick; the cover is a thumbnail of
        // the local file, and playback starts as soon as the view is built.
        previewButton.setOnClickListener(this);
        payIconLayout.addView(createHeaderView(inflater));
        setCoverBitmap(FileUtil.getVideoThumbnail(activity, localPath));
        playVideo(localPath);
        hideDescLayout();
        return view;
    }

    @Override
    public void onResumed() {
        super.onResumed();
        if(payHelper != null){
            payHelper.setConsumeActions();
        }
    }

    @Override
    public void onDestroyed(){
        super.onDestroyed();
        if(payHelper != null){
            payHelper.unregisterConsumeReceiver();
        }
    }





    @Override
    public void onClick(View v) {
        super.onClick(v);
        if(v == previewButton){
            // Captured before startCreate, which may open login, so tracking records the state
            // at the tap.
            hasPreLogin = UserManager.getInstance().isLoggedIn();
            startCreate();
            HashMap<String, String> map = new HashMap<String, String>();
            if (tag != null) {
                map.put("c_n", tag.getTagName());
            }
            if (template != null) {
                map.put("vd_tp_n", template.name);
                map.put("vd_tp_id", template.id);
            }
            SunflowerHelper.logEvent(activity, "0602005_01", map);
        }
    }

    /**
     * 未登录时先登录；已登录时根据价格列表直接制作或选择价格，没有价格列表时请求网络获取
     */
    private void startCreate(){
        resetLoadingState();
        if(UserManager.getInstance().isLoggedIn()){
            // With no list, the fetch shows a loading dialog and onPriceResult continues from
            // there; an existing list is used with no request. A non-free list with no entries
            // only shows the server message.
            if(priceList == null){
                requestPrices(true);
            }else{
                if(priceList.isFree()){
                    createFreeOrder();
                }else if(priceList.size() > 0){
                    selectFirstPrice();
                }else{
                    showToast(priceList.getMessage());
                }
            }
        } else {
            Intent intent = new Intent(activity, MatrixLoginActivity.class);
            intent.putExtra("fromtype", 6);
            // Request code 2 comes back through onHostActivityResult, which reruns this method on
            // RESULT_OK.
            this.activity.startActivityWithAnim(intent, 2, R.anim.push_left_in, R.anim.push_right_out);
        }
    }

    /**
     * Returns without a template because the request needs template.id; showDialog controls only
     * the loading dialog, which onPriceResult dismisses.
     */
    private void requestPrices(boolean showDialog){
        if(template == null){
            return;
        }
        // Cancels any earlier request, so only one is in flight. A late reply from it fails the
        // identity check in onResponse.
        cancelPriceRequest();
        priceRequest = new VideoPriceRequest(this, template.id);
        priceRequest.start(activity);
        if(showDialog) {
            showLoadingDialog(-1, true, 4);
        }
    }

    /**
     * errorCode 1 and 2 show the network-error and timeout toasts; result is examined only when
     * the code is neither. A successful list replaces priceList, so later taps skip the request,
     * and then takes the free or first-price branch as startCreate does, except that an empty list
     * returns quietly inside selectFirstPrice.
     */
    private void onPriceResult(Video_price_listResult result, int errorCode){
        dismissLoadingDialog();
        if(errorCode == 1){
            showToastById(R.string.network_exception_retry_later);
        }else if(errorCode == 2){
            showToastById(R.string.network_timeout);
        }else if(result.requestSuccess()){
            this.priceList = result;
            if(priceList.isFree()){
                createFreeOrder();
            }else{
                selectFirstPrice();
            }
        }else{
            showToast(result.getMessage());
        }
    }

    /**
     * 选中第一个价格，开始制作
     */
    private void selectFirstPrice(){
        // Cleared before the empty-list check, so onPayOrderGenerated treats any later order as a
        // paid one and runs the amount check.
        firstAttempt = false;
        if(priceList == null || priceList.videoPrices.isEmpty()){
            return;
        }
        VideoPrice price = priceList.videoPrices.get(0);
        selectedPrice = price;
        if(price.real_amount > 0 && price.discount_amount >= 0){
            useIdle = false;
            createPaidOrder();
        } else if(price.real_amount <= 0){
            useIdle = false;
            createPaidOrder();
        }else {
            useIdle = false;
            createPaidOrder();
        }
    }

    private void createFreeOrder(){
        // True makes onPayOrderGenerated skip the amount check and open the works screen at once,
        // and makes openWorksAndFinish skip the paid tracking event.
        this.firstAttempt = true;
        // The free order carries the first price level and no pay type.
        ImageEditHelper editHelper = new ImageEditHelper(activity, template, priceList.videoPrices.get(0), false, null, -1, this);
        // When an upload is needed no loading dialog is shown here; onUploadComplete shows it once
        // the upload finishes.
        if(needUpload()){
            editHelper.uploadAndCreateOrder(this.orderId ,localPath, "");
        } else {
            editHelper.uploadAndCreateOrder(this.orderId,localPath, uploadUrl);
            showLoadingDialog(-1, false, 5);
        }
    }

    /**
     * Returns false only when the recorded upload is this exact file. Example: uploadPath
     * "/a.mp4", a non-blank uploadUrl and localPath "/a.mp4" give false, so the URL is reused; a
     * blank URL or a different localPath gives true.
     */
    private boolean needUpload(){
        if(!StringUtil.isNotBlank(uploadPath) || !StringUtil.isNotBlank(uploadUrl) ||  !uploadPath.equals(localPath)){
            return true;
        } else {
            return false;
        }
    }

    private void cancelPriceRequest(){
        // Cancelling and nulling the field means a reply already on its way no longer matches
        // priceRequest.
        if(priceRequest != null) {
            priceRequest.cancelRequest();
            priceRequest = null;
        }
    }

    @Override
    public CharSequence getTitle() {
        return null;
    }

    @Override
    public void onHostActivityResult(int requestCode, int resultCode, Intent data) {

        // Each result goes to the pay dialog, if one was shown, before the request code is checked
        // here.
        if(this.payDialog != null){
            this.payDialog.onActivityResult(requestCode, resultCode, data);
        }
        if(Activity.RESULT_OK == resultCode ){
            switch((requestCode)){
                case 2 :
                    startCreate();
                    break;
            }
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {

    }

    @Override
    public void onResponse(Response result, int errorCode) {
        // The cast to the price result is made only after the identity check; priceRequest is the
        // only request started with this listener on this screen.
        if(result != null && result.getHttpRequest() == this.priceRequest){
            onPriceResult((Video_price_listResult) result, errorCode);
        }
    }

    @Override
    public void dismissLoading() {
        dismissLoadingDialog();
    }

    @Override
    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    @Override
    public void onPayOrderGenerated(Pay_order_genResult orderGen) {
        dismissLoadingDialog();
        // Free path: no amount check, straight to the works screen.
        if (firstAttempt) {
            openWorksAndFinish();
        } else {
            this.payOrder = orderGen;
            if (selectedPrice != null) {
                // Example: useIdle false with real_amount 0 opens the works screen without paying,
                // while real_amount 300 shows the pay dialog. A null selectedPrice does nothing.
                if ((useIdle && selectedPrice.discount_amount == 0) || (!useIdle && selectedPrice.real_amount == 0)) {
                    //无需支付，直接进入作品详情
                    openWorksAndFinish();
                } else {
                    showPayDialog();
                }
            }
        }
    }

    /**
     * Same keys as the preview-tap event, plus vd_ty, which is fixed to "1" on this screen.
     */
    private void fillCommonParams(HashMap<String, String> map){
        if(map == null){
            return;
        }
        if(tag != null) {
            map.put("c_n", tag.getTagName());
        }
        if(template != null) {
            map.put("vd_tp_n", template.name);
            map.put("vd_tp_id", template.id);
        }
        map.put("vd_ty", "1");
    }

    private HashMap<String, String> buildTrackParams(){
        HashMap<String, String> map = new HashMap<String, String>();
        fillCommonParams(map);
        if(selectedPrice != null){
            map.put("vd_pri_id", selectedPrice.id);
            map.put("vd_lev_n", selectedPrice.level_name);
        }
        // Pay types "2" and "3" swap for tracking: payType "2" is logged as pa_ty "3" and "3" as
        // "2". Anything else, null included, leaves pa_ty null.
        String payT = null;
        if("1".equals(payType)){
            payT = "1";
        }else if("2".equals(payType)){
            payT = "3";
        }else if("3".equals(payType)){
            payT = "2";
        }
        map.put("pa_ty", payT);
        map.put("has_pre_login", hasPreLogin ? "1" : "0");
        return map;
    }

    /**
     * 显示支付对话框
     */
    private void showPayDialog(){
        // A new dialog is created on each call, and the field keeps the latest one for result
        // forwarding.
        payDialog = new PayDialog(this.activity, payOrder, this);
        payDialog.show();
    }

    private void openWorksAndFinish(){
        Intent intent;
        intent = new Intent(activity, VideoWorksDetailActivity.class);
        // The works entry carries the order id from setOrderId; name, thumbnail and local path are
        // filled only when a template exists.
        VideoWorks work = new VideoWorks();
        work.id = orderId;
        if(template != null){
            work.name = template.name;
            work.thumb_url = template.thumb_url;
            work.mLocalPath = localPath;
        }
        intent.putExtra("vodeo_works_detail", work);
        activity.startActivityWithAnim(intent);
        // The result is set before finish so the host activity receives the upload path and URL.
        setUploadResult();
        activity.finish();
        // Paid path only. For payType "1", "3" or "2", payOrder must already be set by
        // onPayOrderGenerated. pri is the pay_amount of that channel's discount (shengbi, wx or
        // alipay), or null when the discount or its amount is missing or blank.
        if(!firstAttempt){
            HashMap<String, String> map = buildTrackParams();
            String pri;
            if("1".equals(payType)){
                if(payOrder.getShengbiDiscount()!=null&&StringUtil.isNotBlank(payOrder.getShengbiDiscount().getPay_amount()))
                    pri = payOrder.getShengbiDiscount().getPay_amount();
                else pri = null;
            }else if("3".equals(payType)){
                if(payOrder.getWxDiscount()!=null&&StringUtil.isNotBlank(payOrder.getWxDiscount().getPay_amount()))
                    pri = payOrder.getWxDiscount().getPay_amount();
                else pri = null;
            }else if("2".equals(payType)){
                if(payOrder.getAlipayDiscount()!=null&&StringUtil.isNotBlank(payOrder.getAlipayDiscount().getPay_amount()))
                    pri = payOrder.getAlipayDiscount().getPay_amount();
                else pri = null;
            }else{
                pri = null;
            }
            map.put("pri", pri);
            SunflowerHelper.logEvent(activity, "0604004_03", map);
        }
        // This event is logged on both the free and the paid path.
        HashMap<String, String> map = new HashMap<String, String>();
        if (tag != null) {
            map.put("c_n", tag.getTagName());
        }
        if (template != null) {
            map.put("vd_tp_n", template.name);
            map.put("vd_tp_id", template.id);
        }
        SunflowerHelper.logEvent(activity, "0602009_08", map);
    }

    @Override
    public void onUploadComplete(String localPath, String uploadUrl) {
        // Records which file was uploaded, so needUpload returns false for the same file and later
        // orders reuse the URL.
        this.uploadPath = localPath;
        this.uploadUrl = uploadUrl;
        // Pairs with createFreeOrder and createPaidOrder, which skip this dialog when they start
        // an upload.
        showLoadingDialog(-1, false, 5);
    }

    @Override
    public void onUploadFailed() {
        showToast(activity.getResources().getString(R.string.video_upload_failed));
    }

    /**
     * Landscape hides the passed progress view and the preview button; every other orientation
     * shows them again.
     */
    public void onConfigChanged(Configuration newConfig,View mProgress){
        if(newConfig.orientation==Configuration.ORIENTATION_LANDSCAPE){ //横屏

            mProgress.setVisibility(View.GONE);
            previewButton.setVisibility(View.GONE);
        }else{
            mProgress.setVisibility(View.VISIBLE);
            previewButton.setVisibility(View.VISIBLE);
        }
        super.onConfigChanged(newConfig);
    }

    @Override
    public void onPayError() {
        dismissLoadingDialog();
        // Failure is logged with the same parameters as the pay-type selection event.
        SunflowerHelper.logEvent(activity, "0604004_04", buildTrackParams());
    }

    @Override
    public void onPaySuccess(String outTradeNo) {
        openWorksAndFinish();
    }

    @Override
    public void onPayCancel() {
        dismissLoadingDialog();
    }

    @Override
    public void onWeixinPayReady() {
        dismissLoadingDialog();
    }

    @Override
    public void onPayTypeSelected(String payType) {
        // Stored before requestPayInfo so that PayCoordinator and the tracking parameters both see
        // the chosen channel.
        this.payType = payType;
        requestPayInfo();
        SunflowerHelper.logEvent(activity, "0604002_01", buildTrackParams());
    }

    private void requestPayInfo(){
        if(payHelper == null){
            return;
        }
        // Uses payOrder from onPayOrderGenerated; returns early before onViewAttached has created
        // payHelper.
        payHelper.startPay(payType, payOrder, false);
    }

    @Override
    protected boolean handleBackKey() {
        // The upload result is set before the base back handling runs.
        setUploadResult();
        return super.handleBackKey();
    }

    @Override
    public Intent getResultIntent() {
        // Both path and URL must be non-blank; otherwise the base class result is returned.
        if(StringUtil.isNotBlank(uploadPath) && StringUtil.isNotBlank(uploadUrl)){
            Intent intent = new Intent();
            intent.putExtra("name_upload_video_path", uploadPath);
            intent.putExtra("name_upload_video_url", uploadUrl);
            return intent;
        }
        return super.getResultIntent();
    }

    private void setUploadResult(){
        Intent intent = getResultIntent();
        // With a null intent, no result is set.
        if(intent != null){
            this.activity.setResult(Activity.RESULT_OK, intent);
        }
    }

    private void createPaidOrder(){
        // Same upload rule as createFreeOrder, but uses the selected price and the current pay type.
        ImageEditHelper editHelper = new ImageEditHelper(activity, template, selectedPrice, false, payType ,-1, this);
        if(needUpload()){
            editHelper.uploadAndCreateOrder(this.orderId,localPath, "");
        } else {
            editHelper.uploadAndCreateOrder(this.orderId,localPath, uploadUrl);
            showLoadingDialog(-1, false, 5);
        }
    }

    private void onEvent(String eventId){
        HashMap<String, String> map = new HashMap<String, String>();
        String id = template != null ? template.id : "";
        map.put("id", id);
        if(selectedPrice != null){
            map.put("real_amount", String.valueOf(selectedPrice.real_amount));
            map.put("discount_amount", String.valueOf(selectedPrice.discount_amount));
            map.put("level_name", String.valueOf(selectedPrice.level_name));
            String idle = useIdle ? "1" : "0";
            map.put("idle", idle);
        }
        if(payType != null) {
            map.put("paytype", payType);
        }
        SunflowerHelper.logEvent(activity, eventId, map);
    }

}
