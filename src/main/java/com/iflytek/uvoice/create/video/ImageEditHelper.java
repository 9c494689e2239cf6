/*
 * Chains three asynchronous steps: an optional OssUploader upload of a local video, a
 * VideoWorksAddRequest that creates or updates the video work, and a PayOrderGenRequest for that
 * work. Upload results are moved to the UI thread before continuing, and both HTTP responses come
 * back through onResponse, which tells them apart by comparing the response's request with the
 * stored request fields. Any failed step dismisses loading and shows a toast, and the chain stops
 * there.
 */
package com.iflytek.uvoice.create.video;

import com.alibaba.fastjson.JSON;
import com.iflytek.addubbing.R;
import com.iflytek.common.util.NumberParser;
import com.iflytek.common.util.StringUtil;
import com.iflytek.common.util.UuidGenerator;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.domain.bean.VideoPrice;
import com.iflytek.domain.bean.VideoTemplate;
import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.iflytek.uvoice.helper.OssUploader;
import com.iflytek.uvoice.http.recharge.PayOrderGenRequest;
import com.iflytek.uvoice.http.result.pay.Pay_order_genResult;

/**
 * 视频作品下单：本地合成的视频先上传，再连同模板和改写的素材生成视频作品，最后按所选价格档生成订单
 */
public class ImageEditHelper implements RequestListener {

	public interface ImageEditListener {
		void dismissLoading();

		/** 生成的视频作品id，再次下单时传回 */
		void setOrderId(String orderId);

		void onPayOrderGenerated(Pay_order_genResult result);

		void onUploadComplete(String localPath, String uploadUrl);

		void onUploadFailed();
	}

	private AnimationActivity activity;
	private VideoTemplate template;
	private VideoPrice price;
	private boolean useIdle;
	private String payType;
	private int sceneNo;
	private ImageEditListener listener;

	/**
	 * Uploaded or caller-supplied video URL, set before createOrder reads it.
	 */
	private String videoUrl;
	private OssUploader uploader;
	/**
	 * Held only until its response arrives; clearing it lets a repeated response fall through
	 * unmatched.
	 */
	private VideoWorksAddRequest worksRequest;
	private PayOrderGenRequest orderRequest;

	public ImageEditHelper(AnimationActivity activity, VideoTemplate template, VideoPrice price, boolean useIdle,
						   String payType, int sceneNo, ImageEditListener listener) {
		this.activity = activity;
		this.template = template;
		this.price = price;
		this.useIdle = useIdle;
		this.payType = payType;
		this.sceneNo = sceneNo;
		this.listener = listener;
	}

	/**
	 * url为空时先上传本地视频localPath，否则直接用已上传的url下单
	 */
	public void uploadAndCreateOrder(final String worksId, final String localPath, String url) {
		if (StringUtil.isNotBlank(url)) {
			videoUrl = url;
			createOrder(worksId);
			return;
		}
		uploader = new OssUploader(new OssUploader.OssUploadListener() {
			@Override
			public void onProgress(int percent) {
			}

			@Override
			public void onSuccess(final String url) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						uploader = null;
						videoUrl = url;
						listener.onUploadComplete(localPath, url);
						// The work is created only after onUploadComplete has reported the new
						// URL.
						createOrder(worksId);
					}
				});
			}

			@Override
			public void onFailed() {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						uploader = null;
						listener.dismissLoading();
						listener.onUploadFailed();
					}
				});
			}
		});
		uploader.upload(localPath, "works_video");
	}

	/**
	 * 生成视频作品（worksId非空时更新该作品），再为它下单
	 */
	public void createOrder(String worksId) {
		// Materials are serialized to one JSON string with fastjson; useIdle is passed through
		// unchanged.
		worksRequest = new VideoWorksAddRequest(this, template.id, worksId, JSON.toJSONString(template.materials),
				videoUrl, useIdle);
		worksRequest.start(activity);
	}

	@Override
	public void onResponse(Response response, int code) {
		// A null response is dropped without touching the pending request fields.
		if (response == null) {
			return;
		}
		if (response.getHttpRequest() == worksRequest) {
			worksRequest = null;
			VideoWorksAddRequest.VideoWorksAddResult result = (VideoWorksAddRequest.VideoWorksAddResult) response;
			if (check(result.requestSuccess(), result.getMessage(), code)) {
				// The order is generated for the works_id just returned, which is also handed to
				// the listener.
				listener.setOrderId(result.works_id);
				orderRequest = new PayOrderGenRequest(this, template.name, result.works_id, UuidGenerator.generate(),
						3, null, 1, sceneNo);
				orderRequest.videoTemplateId = template.id;
				// Price id and payType are strings, parsed with NumberParser into the order's
				// level and pay type.
				orderRequest.level = NumberParser.parseInt(price.id);
				orderRequest.payType = NumberParser.parseInt(payType);
				orderRequest.start(activity);
			}
		} else if (response.getHttpRequest() == orderRequest) {
			orderRequest = null;
			Pay_order_genResult result = (Pay_order_genResult) response;
			if (check(result.requestSuccess(), result.getMessage(), code)) {
				listener.onPayOrderGenerated(result);
			}
		}
	}

	/** code 1 网络异常，2 超时；失败时关闭等待并提示 */
	private boolean check(boolean success, String message, int code) {
		// Any other nonzero code, or code 0 with a failed result, shows the server's message.
		if (code == 0 && success) {
			return true;
		}
		listener.dismissLoading();
		if (code == 1) {
			activity.showToastResId(R.string.network_exception_retry_later);
		} else if (code == 2) {
			activity.showToastResId(R.string.network_timeout);
		} else {
			activity.showToastText(message);
		}
		return false;
	}
}
