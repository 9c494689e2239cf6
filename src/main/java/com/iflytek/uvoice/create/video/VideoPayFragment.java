/*
 * Shows a video template's price levels in two lists backed by the same VideoPrice list, buttons
 * on one side and descriptions on the other, and turns a tapped level into an order. startPay
 * creates the order directly for a regular template. For template_type "1" it uploads the local
 * video first and reuses the URL on later attempts. onPayOrderGenerated then opens the works
 * screens when the relevant amount is zero, or shows PayDialog. A pay type reported to
 * onPayTypeSelected goes through PayCoordinator, and onPaySuccess ends in openWorksAndFinish.
 */
package com.iflytek.uvoice.create.video;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.iflytek.addubbing.R;
import com.iflytek.controlview.DensityUtils;
import com.iflytek.common.util.StringUtil;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.commonactivity.ActivityDelegate;
import com.iflytek.controlview.dialog.LoadingDialog;
import com.iflytek.domain.bean.Tag;
import com.iflytek.domain.bean.VideoPrice;
import com.iflytek.domain.bean.VideoTemplate;
import com.iflytek.domain.bean.VideoWorks;
import com.iflytek.uvoice.helper.SunflowerHelper;
import com.iflytek.uvoice.helper.pay.PayCoordinator;
import com.iflytek.uvoice.http.result.Video_price_listResult;
import com.iflytek.uvoice.http.result.pay.Pay_order_genResult;
import com.iflytek.uvoice.res.HometabActivity;
import com.iflytek.uvoice.user.MatrixMyWorksActivity;
import com.iflytek.uvoice.user.PayTypeSelector;

import java.util.HashMap;

/**
 * 视频制作支付界面，分两种流程，一种是实时合成选择支付，一种是特效视频，先上传后进行支付选择
 *
 */
public class VideoPayFragment extends ActivityDelegate implements AdapterView.OnItemClickListener, ImageEditHelper.ImageEditListener, VideoCreateController.VideoCreateControllerListener, PayCoordinator.PayCallback, PayTypeSelector.PayListener{
	//头图
	private View payIconLayout;
	/**
	 * Resized in fillPriceLists when there are three or more prices.
	 */
	private ImageView payIcon;
	private PriceButtonAdapter priceAdapter;
	//价格列表
	private ListView qualityList;
	//价格描述列表
	private ListView qualityDescList;
	//价格描述适配器
	private PriceDescAdapter descAdapter;
	//从上个界面获得的视频模板实例
	private VideoTemplate template;
	//从上个界面获得的价格列表
	private Video_price_listResult priceList;
	//从上个界面获得的标签实例
	private Tag tag;
	//pay_order_gen返回的订单
	private Pay_order_genResult payOrder;
	//本地视频路径
	private String localPath;
	//支付辅助类
	private PayCoordinator payHelper;
	//订单号
	private String orderId;
	//支付类型
	private String payType;
	//是否是特效视频模板
	private boolean isSpecialType;
	//是否尚未上传视频
	private boolean firstAttempt = true;
	//是否选择保存付费模式
	private boolean useIdle = false;
	//上传后的视频地址
	private String uploadUrl;
	private PayDialog payDialog;
	/**
	 * Level last tapped in onItemClick; startPay hands it to ImageEditHelper, and
	 * onPayOrderGenerated checks its amounts.
	 */
	private VideoPrice selectedPrice;
	/**
	 * Supplied by the caller and used only as has_pre_login in tracking.
	 */
	private boolean hasPreLogin;



	/**
	 * template must be non-null because its template_type is read here; "1" selects the
	 * upload-first flow for the whole screen.
	 */
	public VideoPayFragment(AnimationActivity activity, VideoTemplate template, Tag tag, Video_price_listResult priceList, String localPath, boolean hasPreLogin) {
		super(activity);
		this.template = template;
		this.tag = tag;
		this.priceList = priceList;
		this.isSpecialType = "1".equals(template.template_type);
		this.localPath = localPath;
		this.hasPreLogin = hasPreLogin;

	}

	@Override
	protected View createView() {
		View mainView = LayoutInflater.from(activity).inflate(R.layout.videocreate_pay_layout, null);
		payIconLayout = mainView.findViewById(R.id.pay_icon_layout);
		payIcon = (ImageView) mainView.findViewById(R.id.pay_icon);
		qualityList = (ListView) mainView.findViewById(R.id.quality_list);
		qualityDescList = (ListView) mainView.findViewById(R.id.quality_desc_list);
		qualityList.setOnItemClickListener(this);

		return mainView;
	}

	@Override
	protected void onViewAttached(){
		super.onViewAttached();
		// PayCoordinator exists only after attach, so requestPayInfo returns early before then;
		// its receiver is released in onDestroyed.
		payHelper = new PayCoordinator(activity, this);
		payHelper.registerConsumeReceiver();
		SunflowerHelper.logEvent(activity, "0604000_06");
	}

	@Override
	public void onDestroyed() {
		super.onDestroyed();
		if(payHelper != null){
			payHelper.unregisterConsumeReceiver();
		}
		// Ends the page tracking that began with the event logged in onViewAttached.
		SunflowerHelper.onPageEnd(activity, "0604000_07", "0604000_06");
	}

	@Override
	public void onResumed() {
		super.onResumed();
		if(payHelper != null){
			payHelper.setConsumeActions();
		}
	}


	@Override
	protected void onDelayedInit() {
		fillPriceLists();
	}

	@Override
	public CharSequence getTitle() {
		return activity.getString(R.string.videocreate_title);
	}

	@Override
	public void onHostActivityResult(int requestCode, int resultCode, Intent data) {
		if(this.payDialog != null){
			this.payDialog.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {

	}

	@Override
	public void onDialogAction(LoadingDialog dlg, int action) {

	}

	/**
	 * 从上一个界面获得视频制作的信息，填充界面
	 */
	private void fillPriceLists(){
		// With no price list, both lists stay without adapters.
		if(priceList == null){
			return;
		}
		priceAdapter = new PriceButtonAdapter(activity, priceList.videoPrices);
		qualityList.setAdapter(priceAdapter);
		//付费选项不少于3个时重新调整头图大小和间距，多于3个时重新设置价格列表的高度
		if(priceList.size() < 3){
			//do nothing
		}else {
			if (priceList.size() > 3) {
				RelativeLayout.LayoutParams priceListParams = (RelativeLayout.LayoutParams) qualityList.getLayoutParams();
				// Example: with 4 prices the list height becomes 185dp, the icon 185 by 200, and
				// the icon layout gets 25dp margins; with exactly 3 prices only the icon and the
				// margins change.
				priceListParams.height = DensityUtils.dpToPx(185, activity);
				qualityList.setLayoutParams(priceListParams);
			}

			LinearLayout.LayoutParams imageParams = (LinearLayout.LayoutParams) payIcon.getLayoutParams();
			// These two values are applied as given, without dp conversion.
			imageParams.width = 185;
			imageParams.height = 200;
			payIcon.setLayoutParams(imageParams);
			RelativeLayout.LayoutParams layoutPrams = (RelativeLayout.LayoutParams) payIconLayout.getLayoutParams();
			layoutPrams.topMargin = layoutPrams.bottomMargin = DensityUtils.dpToPx(25, activity);
			payIconLayout.setLayoutParams(layoutPrams);
		}

		// Both adapters share priceList.videoPrices, so row i in each list is the same level.
		descAdapter = new PriceDescAdapter(activity, priceList.videoPrices);
		qualityDescList.setAdapter(descAdapter);
	}

	@Override
	public void onPayOrderGenerated(Pay_order_genResult orderGen) {
		// Unlike SynthCompleteView, there is no free shortcut here: every order goes through the
		// amount check. Example: useIdle true with discount_amount 0 opens the works screens
		// without paying.
		dismissLoadingDialog();
		this.payOrder = orderGen;
		if(selectedPrice != null) {
			if ((useIdle && selectedPrice.discount_amount == 0) || (!useIdle && selectedPrice.real_amount == 0)) {
				openWorksAndFinish();
			} else {
				showPayDialog();
			}
		}
	}

	@Override
	public void dismissLoading() {
		dismissLoadingDialog();
	}

	@Override
	public void onUploadComplete(String localPath, String uploadUrl) {
		// firstAttempt false makes startPay pass the stored URL instead of uploading again; this
		// dialog makes up for the first startPay call, which shows none while uploading.
		this.firstAttempt = false;
		this.localPath = localPath;
		this.uploadUrl = uploadUrl;
		showLoadingDialog(-1, false, 1);
	}

	@Override
	public void onUploadFailed() {
		showToast(activity.getResources().getString(R.string.video_upload_failed));
	}

	@Override
	public void setOrderId(String orderId) {
		this.orderId=orderId;
	}

	@Override
	public void onPayTypeSelected(String payType) {
		// Stored before requestPayInfo so PayCoordinator and the tracking parameters use the
		// chosen channel.
		this.payType = payType;
		requestPayInfo();
		SunflowerHelper.logEvent(activity, "0604002_01", buildTrackParams());
	}

	@Override
	public void onPayError() {
		dismissLoadingDialog();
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

	/**
	 * 根据支付类型，走不同的接口
	 */
	private void startPay(){
		//实时合成模式
		if(!this.isSpecialType) {
			// Regular templates pass useIdle into the helper and only create the order; no upload
			// is involved.
			ImageEditHelper editHelper = new ImageEditHelper(activity, template, selectedPrice, useIdle, payType, -1, this);
			editHelper.createOrder(orderId);
			showLoadingDialog(-1, false, 1);
		} else {
			//特效模式，首次提交时还没有上传地址
			ImageEditHelper editHelper = new ImageEditHelper(activity, template, selectedPrice, false, payType, -1, this);
			// Uploads happen until onUploadComplete sets firstAttempt false; after a failed upload
			// it stays true, so the next attempt uploads again.
			if(firstAttempt){
				editHelper.uploadAndCreateOrder(orderId, localPath, "");
			}else {
				editHelper.uploadAndCreateOrder(orderId, localPath, uploadUrl);
				showLoadingDialog(-1, false, 1);
			}
		}
	}

	private void requestPayInfo(){
		if(payHelper == null){
			return;
		}
		payHelper.startPay(payType, payOrder, false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		// Ignores taps when there is no list or the position falls outside it.
		if(priceList == null || position < 0 || position >= priceList.size()){
			return;
		}
		VideoPrice price = priceList.videoPrices.get(position);
		selectedPrice = price;
		// Paid level: a regular template opens VideoCreateController, whose onSelectNow and
		// onSelectIdle callbacks set useIdle and call startPay, while a template_type "1" template
		// pays at once. Every other level goes straight to startPay with useIdle false.
		if(price.real_amount > 0 && price.discount_amount >= 0){
			if(isSpecialType) {
				useIdle = false;
				startPay();
			}else {
				VideoCreateController dialog = new VideoCreateController(activity, price, this);
				dialog.show();
			}
		} else if(price.real_amount <= 0){
			useIdle = false;
			startPay();
		}else {
			useIdle = false;
			startPay();
		}
		// Logged for every valid tap, before any answer from the controller dialog.
		HashMap<String, String> map = new  HashMap<String, String>();
		fillCommonParams(map);
		map.put("vd_pri_id", price.id);
		map.put("vd_lev_n", price.level_name);
		SunflowerHelper.logEvent(activity, "0604001_01", map);
	}

	@Override
	public void onSelectNow() {//选择立即付费
		useIdle = false;
		startPay();
		onEvent("video_template_create_pay_selnow");
	}

	@Override
	public void onSelectIdle() {//选择保存付费模式
		// true makes onPayOrderGenerated test discount_amount instead of real_amount, and startPay
		// passes it to ImageEditHelper for regular templates.
		useIdle = true;
		if(selectedPrice.discount_amount == 0){
			startPay();
		}else{
			startPay();
		}
		onEvent("video_template_create_pay_selidle");
	}


	private void showPayDialog() {
		// Kept in a field so onHostActivityResult can forward results to it.
		this.payDialog = new PayDialog(this.activity, this.payOrder, this);
		payDialog.show();
	}

	/**
	 * Logs the template id, the selected level's amounts and idle flag, and the pay type when one
	 * is set.
	 */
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


	/**
	 * 如果是特效模板，打开作品详情界面；如果是实时合成，切换到首页后打开我的作品界面
	 */
	private void openWorksAndFinish(){
		Intent intent = null;
		// HometabActivity is started before MatrixMyWorksActivity, so the works list ends up on
		// top of a home screen that was asked to switch to its mine tab.
		if(!this.isSpecialType){
			//切换到首页的我的tab，再打开我的作品
			Intent switchIntent = new Intent(activity, HometabActivity.class);
			switchIntent.putExtra("key_switch_tab_mine", true);
			activity.startActivity(switchIntent);
			intent = new Intent(activity, MatrixMyWorksActivity.class);
			intent.putExtra("loc_video", 1);
		}else{
			intent = new Intent(activity, VideoWorksDetailActivity.class);
			VideoWorks work = new VideoWorks();
			work.id = this.orderId;
			if(template != null){
				work.name = template.name;
				work.thumb_url = template.thumb_url;
				work.mLocalPath = localPath;
			}
			intent.putExtra("vodeo_works_detail", work);
		}

		activity.startActivityWithAnim(intent);
		// The host is finished after the new screen starts; the tracking below still uses the
		// activity reference.
		activity.finish();
		HashMap<String, String> map = buildTrackParams();
		String pri;
		// For pay types "1", "3" and "2", payOrder must already be set by onPayOrderGenerated; pri
		// is that channel's discount pay_amount, or null when it is missing or blank.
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

	private HashMap<String, String> buildTrackParams(){
		HashMap<String, String> map = new HashMap<String, String>();
		fillCommonParams(map);
		if(selectedPrice != null){
			map.put("vd_pri_id", selectedPrice.id);
			map.put("vd_lev_n", selectedPrice.level_name);
		}
		// Example: payType "2" is logged as pa_ty "3" and "3" as "2"; any other value, null
		// included, leaves pa_ty null.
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
		// "1" for a template_type "1" template, "2" for any other.
		String type = isSpecialType ? "1" : "2";
		map.put("vd_ty", type);
	}


}
