/*
 * Shows one video work. A background task loads the cached detail, then the page plays a local
 * file or the remote URL and refreshes the detail from the server, caching the new result. Two
 * request listeners feed onWorksResult and onTemplateResult, which share the works, worksResult
 * and localPath fields; localPath is copied into each newly loaded works object so the local file
 * is not lost. startAction stores actionType and runs the sensitive-content audit, and runAction
 * then saves, exports or shares. The remake button fetches the template and opens its detail
 * screen, and orientation changes hide or show the bottom controls.
 */
package com.iflytek.uvoice.create.video;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.addubbing.R;
import com.iflytek.common.system.AppPathManager;
import com.iflytek.common.util.FileUtil;
import com.iflytek.common.util.StringUtil;
import com.iflytek.common.util.UrlUtil;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.controlview.dialog.LoadingDialog;
import com.iflytek.controlview.dialog.ShareCircleDialog;
import com.iflytek.domain.bean.VideoTemplate;
import com.iflytek.domain.bean.VideoWorks;
import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.iflytek.uvoice.UVoiceApplication;
import com.iflytek.uvoice.create.output.VideoSaver;
import com.iflytek.uvoice.create.output.WorksExporter;
import com.iflytek.uvoice.helper.AuditHelper;
import com.iflytek.uvoice.helper.CacheManager;
import com.iflytek.uvoice.helper.ImageHtmlHelper;
import com.iflytek.uvoice.helper.SunflowerHelper;
import com.iflytek.uvoice.http.request.VideoTemplateRequest;
import com.iflytek.uvoice.http.request.VideoWorksDetailRequest;
import com.iflytek.uvoice.http.result.VideoWorksDetailResult;
import com.iflytek.uvoice.http.result.Video_template_detailResult;
import com.iflytek.uvoice.res.AbstractVideoPlayer;
import com.iflytek.uvoice.share.ShareDialog;

import java.io.File;
import java.util.HashMap;

/**
 * 视频作品的详情
 */
public class VideoWorkDetailPage extends AbstractVideoPlayer implements VideoSaver.SaveCallback {

	/**
	 * Replaced by the cached or server copy once either arrives, so its mLocalPath has to be set
	 * again each time.
	 */
	private VideoWorks works;
	/**
	 * Taken once from the works passed to the constructor; later works objects from cache or
	 * server do not carry it, so it is written back into them.
	 */
	private String localPath;
	private RelativeLayout playerLayout;
	//作品详情结果
	private VideoWorksDetailResult worksResult;
	private TextView tipsText;
	private View remakeButton;
	private View outputButton;
	private View optionsView;
	private View downloadView;

	/**
	 * At most one detail request is kept; cancelWorksRequest drops the old one before a new one
	 * starts and on destroy.
	 */
	private VideoWorksDetailRequest worksRequest;

	private VideoTemplateRequest templateRequest;

	/**
	 * A new saver is created for each remote save; it reports back through onVideoSaved.
	 */
	private VideoSaver saveHelper;
	/**
	 * Released before a new remote export, before sharing and on destroy.
	 */
	private WorksExporter exportTask;
	private ShareDialog shareDialog;

	/**
	 * Created lazily in startAction; onCancel with code 2 cancels its check.
	 */
	private AuditHelper sensitiveChecker;
	
	//视频作品请求监听
	private RequestListener worksCallback = new RequestListener() {
		@Override
		public void onResponse(Response response, int requestTag) {
			// Null responses are dropped; otherwise requestTag tells the errors (1 and 2) apart
			// from a real result.
			if(response != null){
				onWorksResult(response,requestTag);
			}
		}
	};

	private RequestListener templateCallback = new RequestListener() {
		@Override
		public void onResponse(Response response, int requestTag) {
			if(response != null){
				onTemplateResult(response,requestTag);
			}
		}
	};

	public VideoWorkDetailPage(AnimationActivity activity, VideoWorks works) {
		super(activity);
		this.works = works;
		// The constructor reads works directly, so the works passed in must not be null even
		// though later methods check for null.
		localPath = this.works.mLocalPath;
	}

	@Override
	protected View createView() {
		LayoutInflater inflater = LayoutInflater.from(UVoiceApplication.getInstance());
		View v = inflater.inflate(R.layout.entity_videowork_detail, null);

		remakeButton = v.findViewById(R.id.video_remake);
		optionsView = v.findViewById(R.id.video_opt);

		playerLayout = (RelativeLayout) v.findViewById(R.id.rl_player);
		tipsText = (TextView) v.findViewById(R.id.tv_tips_title);

		playerLayout.addView(createHeaderView(inflater));

		hideDescLayout();
		showSaveTips();

		outputButton = v.findViewById(R.id.tv_output);
		outputButton.setOnClickListener(this);
		remakeButton.setOnClickListener(this);

		downloadView = v.findViewById(R.id.rl_download);

		createShareDialog();

		SunflowerHelper.logEvent(activity, "0811002_06");
		return v;
	}

	private void showSaveTips(){
		ImageHtmlHelper imgGetter = new ImageHtmlHelper(activity);
		imgGetter.setVerticalOffset(activity.getResources().getDimension(R.dimen.sp_7));
		// The img src value is resolved by ImageHtmlHelper, with its vertical offset set just
		// above.
		String text = "<font color='#333333'>想直接发小视频到微信群或朋友圈？</font>" +
				"<Br/><font color='#999999'>第一步，</font>点此处保存到相册。" +
				"<font color='#999999'>" +
				"<Br/>第二步，<Br/>"+
				"发送给好友：<Br/>"+
				"打开微信-&gt;选择微信好友-&gt;点击“+”号-&gt;“相册”-&gt;勾选发送刚才保存的小视频即可。<Br/>"+
				"发送到朋友圈（仅10秒以下的视频支持）：<Br/>"+
				"打开微信-&gt;打开朋友圈-&gt;点击“&nbsp<img src='2130838545'/>&nbsp”-&gt;“从相册选择”-&gt;勾选发送刚才保存的小视频即可。" +
				"</font>";

		SpannableStringBuilder style = (SpannableStringBuilder) imgGetter.fromHtml(text);

		// Plain text of the first two lines without the line break, used only to find where the
		// clickable label starts.
		String subText = "想直接发小视频到微信群或朋友圈？第一步，点此处保存到相册。";
		String clickLabel = "点此处保存到相册。";
		//+1 是第一行后 <Br/> 生成的换行符
		int pos = subText.indexOf(clickLabel)+1;
		// If fromHtml turns the first Br into one character, the label is found at 20 in subText,
		// becomes 21 in the styled text, and the span covers 21 up to 30, the nine characters of
		// the label.
		style.setSpan(new ClickableSpan(){
			@Override
			public void onClick(View widget) {
				// Saving goes through the sensitive-content audit like the other actions.
				startAction(1);

				//保存到相册
				HashMap<String, String> paramAction = new HashMap<String, String>();
				// If works is null the event is logged with an empty map.
				if (works != null) {
					if(works.isWxVideo()) {
						paramAction.put("is_wx_v", "1");
					} else {
						paramAction.put("is_wx_v", "0");
					}
				}
				SunflowerHelper.logEvent(activity, "0811003", paramAction);
			}
			@Override
			public void  updateDrawState(TextPaint ds) {
				ds.setColor(Color.parseColor("#57a4f2"));
				ds.setUnderlineText(false) ;
			}
		}, pos, pos+clickLabel.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// A transparent highlight keeps the tapped text from being tinted, and LinkMovementMethod
		// is needed for the ClickableSpan to receive taps at all.
		tipsText.setHighlightColor(Color.parseColor("#00000000"));
		tipsText.setText(style);
		tipsText.setMovementMethod(LinkMovementMethod.getInstance());
	}

	@Override
	protected void onMessage(Message msg) {
		super.onMessage(msg);
		// Message 1510 is sent by onDelayedInit after the cache lookup, so this runs on the UI
		// thread.
		switch(msg.what){
			//视频信息加载完毕
			case 1510:
				//制作详情
				if(worksResult != null && worksResult.works != null){
					works = worksResult.works;
					works.mLocalPath = localPath;
					loadCoverImage(works.thumb_url);
				}
				// With nothing to play, the request shows a loading dialog; otherwise playback
				// starts at once and the detail is refreshed with no dialog.
				if (!hasPlayableSource()) {
					requestWorksDetail(true);
				} else {
					// A local file that exists is preferred over the URL.
					playVideo(hasLocalFile()?works.mLocalPath:works.video_url);
					requestWorksDetail(false);
				}
				break;
		}
	}

	private boolean hasLocalFile() {
		// The path must be non-blank and the file must exist.
		return StringUtil.isNotBlank(works.mLocalPath) && FileUtil.exists(works.mLocalPath);
	}

    private boolean hasPlayableSource(){
        return works!=null && (StringUtil.isNotBlank(works.video_url) || hasLocalFile());
    }

	@Override
	protected void onDelayedInit() {
		// The cache is read off the UI thread and the result is handed back through uiHandler;
		// with a blank id no message is sent, so nothing plays and no request is made.
		CacheManager.executeTask(new Runnable() {
			@Override
			public void run() {
				if(works != null && StringUtil.isNotBlank(works.id)){
					worksResult = CacheManager.getVideoWorksDetail(works.id);
					uiHandler.sendEmptyMessage(1510);
				}
			}
		});
	}

	/**
	 * 请求作品详情
	 */
	private void requestWorksDetail(boolean needCancel) {
		// Cancelling first leaves only one pending callback; the argument only decides whether the
		// loading dialog is shown.
		if (works != null) {
			cancelWorksRequest();
			worksRequest = new VideoWorksDetailRequest(worksCallback, works.id);
			worksRequest.start(activity);
			if(needCancel) {
				showLoadingDialog(-1, true, 1);
			}
		}
	}

	private void cancelWorksRequest(){
		if(worksRequest != null){
			worksRequest.cancelRequest();
			worksRequest = null;
		}
	}

	private void requestTemplateDetail(){
		// With no template id the remake click does nothing.
		if(works!=null && !TextUtils.isEmpty(works.template_id)) {
			cancelTemplateRequest();
			templateRequest = new VideoTemplateRequest(templateCallback, works.template_id);
			templateRequest.start(activity);
			showLoadingDialog(-1, true, 1);
		}
	}

	private void cancelTemplateRequest(){
		if(templateRequest != null){
			templateRequest.cancelRequest();
			templateRequest = null;
		}
	}

	private void onWorksResult(Response response, int requestTag){
		dismissLoadingDialog();
		// Errors are shown only when nothing is playable, so a failed refresh during playback
		// stays silent.
		if(requestTag == 1){
			if (!hasPlayableSource()) {
				showToastById(R.string.network_exception_retry_later);
			}
		}else if(requestTag == 2){
			if (!hasPlayableSource()) {
				showToastById(R.string.network_timeout);
			}
		}else {
			VideoWorksDetailResult videoWorksDetailResult = (VideoWorksDetailResult) response;
			if (videoWorksDetailResult.requestSuccess()) {
				if (videoWorksDetailResult.works != null) {
					worksResult = videoWorksDetailResult;
					works = videoWorksDetailResult.works;
					works.mLocalPath = localPath;
					// The title is refreshed because getTitle reads works.name.
					if(activity instanceof BaseTitleActivity) {
						((BaseTitleActivity)activity).refreshTitle();
					}

					// The URL is played only when there is no local file, so a local file already
					// playing is not restarted; the share dialog is then rebuilt with the new
					// values and the result cached for the next onDelayedInit.
					loadCoverImage(works.thumb_url);
					if(!hasLocalFile()) {
						playVideo(works.video_url);
					}

					//更新分享弹窗
					createShareDialog();

					//缓存作品详情
					CacheManager.saveVideoWorksDetail(videoWorksDetailResult, works.id);
				}
			} else {
				//显示不成功
				if (!hasPlayableSource()){
					showToast(videoWorksDetailResult.getMessage());
				}
			}
		}
	}

	private void onTemplateResult(Response response, int requestTag){
		dismissLoadingDialog();
		// Unlike the detail request, template errors always show a toast.
		if(requestTag == 1){
			showToastById(R.string.network_exception_retry_later);
		}else if(requestTag == 2){
			showToastById(R.string.network_timeout);
		}else {
			Video_template_detailResult templateResult = (Video_template_detailResult) response;
			// Any other failure only closes the dialog, with no message.
			if (templateResult != null && templateResult.requestSuccess() && templateResult.template != null) {
				openTemplateDetail(templateResult.template);
			}
		}
	}

	@Override
	public void onHostActivityResult(int requestCode, int resultCode, Intent data) {
		
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Export goes through the audit; remake fetches the template with no audit.
		if(v == outputButton){
			//导出
			startAction(2);

			SunflowerHelper.logEvent(activity, "0811004_01");
		}else if(v == remakeButton){
			requestTemplateDetail();
			//重制按钮
			SunflowerHelper.logEvent(activity, "0811006_01");
		}
	}

	/**
	 * 打开模板详情页
	 * 
	 * @param baseVideoBean
	 */
	private void openTemplateDetail(VideoTemplate baseVideoBean) {
		if (activity != null) {
			Intent intent = new Intent(activity,VideoDetailActivity.class);
			intent.putExtra("video_template", baseVideoBean);
			activity.startActivityWithAnim(intent);
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Every cancelled dialog here is cast to LoadingDialog. Code 1 cancels the detail and
		// template requests and code 2 cancels the audit.
		LoadingDialog loading = (LoadingDialog) dialog;
		switch (loading.getResultCode()) {
		case 1:
			cancelWorksRequest();
			cancelTemplateRequest();
			break;
		case 2:
			if (sensitiveChecker != null) {
				sensitiveChecker.cancel();
			}
			break;
		}
	}

	@Override
	public CharSequence getTitle() {
        // Falls back to a fixed title when the name is blank.
        if (works!=null && StringUtil.isNotBlank(works.name)) {
            return works.name;
        }
        return "视频作品详情";
	}

	@Override
	public void onStopped() {
	}
	
	@Override
	public void onDestroyed() {
		super.onDestroyed();
		// Pending requests and the export task are released so no callback reaches a destroyed
		// page.
		releaseExportTask();
		cancelWorksRequest();
		cancelTemplateRequest();
	
		if(shareDialog != null){
			// The dialog is dismissed by calling its own onDismiss with itself.
			shareDialog.onDismiss(shareDialog);
			shareDialog = null;
		}
		// Ends the page event started by the log call in createView.
		SunflowerHelper.onPageEnd(activity, "0811002_07", "0811002_06");
	}
	
	private void createShareDialog(){
		if(shareDialog!=null){
			shareDialog.onDismiss(shareDialog);
			shareDialog = null;
		}
		// Reads works directly; it is rebuilt before each share so it holds the latest name and
		// URL.
		shareDialog = new ShareDialog(activity, works.thumb_url, works.name, works.description, works.id,works.video_url,7,7);	
	}
	
	//1 保存，2 导出，3 分享
	private int actionType = 0;
	/**
	 * Every action first goes through the sensitive-content check. The action chosen by actionType
	 * runs from its callback in runAction.
	 */
	public void startAction(int type) {
		if (sensitiveChecker == null) {
			sensitiveChecker = new AuditHelper(activity, null);
		}
		actionType = type;
		auditBeforeAction();
	}

	private void auditBeforeAction() {

		// The title names the failed action, and only sharing passes 1 as mTarget to
		// checkSensitive.
		String title = "失败";
		int mTarget = 0;
		switch(actionType){
			case 1:
				title = "保存失败";
				break;
			case 2:
				title = "导出失败";
				break;
			case 3:
				title = "分享失败";
				mTarget = 1;
				break;
		}

		if (sensitiveChecker != null) {
			// The callback reads actionType when it fires, so a later startAction before then
			// changes which action runs.
			sensitiveChecker.checkSensitive(title, works.getMaterialText(), works.sensitive_level, works.sensitive_words, mTarget, new AuditHelper.CommAuditCallback() {
				@Override
				public void onResult(boolean success) {
					runAction();
				}
			});
		}
	}

	private void runAction() {
		// Any actionType outside 1 to 3, such as the initial 0, does nothing.
		switch(actionType){
			case 1:
				saveToAlbum();
				break;
			case 2:
				exportVideo();
				break;
			case 3:
				shareWorks();
				break;
		}
	}

    public void shareWorks() {
		releaseExportTask();

        // Without a local file or URL the user is told the URL is still being requested.
        if (hasPlayableSource()) {
            createShareDialog();
            shareDialog.show();
        } else {
           showToastById(R.string.video_url_requesting);
        }
    }

	private void exportVideo(){
        if (hasPlayableSource()) {
			if(hasLocalFile()){
				// A local file is copied to the camera folder and that copy is shared by path.
				WorksExporter.shareFile(activity,prepareExportFile());
			}else {
				releaseExportTask();

				// Without a local file, a new exporter downloads the URL; the fields set here come
				// from the work.
				exportTask = new WorksExporter(activity,1);
				exportTask.namePrefix = works.name;
				exportTask.shareTitle = works.description;
				exportTask.shareDesc = works.thumb_url;
				exportTask.startExportWithUrl(works.video_url, null);
            }
        } else {
			showToastById(R.string.video_url_requesting);
		}
    }

	private void saveToAlbum(){
        if (hasPlayableSource()) {
			if(hasLocalFile()) {
				// For a local file, the copy into the camera folder is the save itself, so the
				// dialog shows at once.
				prepareExportFile();
				new ShareCircleDialog(activity).show();
			} else {
                saveHelper = new VideoSaver(activity, this);
                saveHelper.save(works.name, works.video_url, 1);
            }
        } else {
			showToastById(R.string.video_url_requesting);
        }
	}

	@Override
	public void onVideoSaved(){
		new ShareCircleDialog(activity).show();
	}

	@Override
	public void onPlayerMissing() {
		// Playback could not start, so the detail is fetched again with a loading dialog.
		requestWorksDetail(true);
	}

	private String prepareExportFile(){
		String targetName;
		// The target is the camera folder plus the work name and the URL's file name; with no URL,
		// name trip gives the camera folder plus trip.mp4.
		if (StringUtil.isNotBlank(works.video_url)) {
			targetName = AppPathManager.getInstance().getCameraDir() + works.name
					+ UrlUtil.getFileNameFromUrl(works.video_url);
		} else {
			targetName = AppPathManager.getInstance().getCameraDir() + works.name + ".mp4";
		}
		FileUtil.copyFile(new File(works.mLocalPath), new File(targetName));
		// Refreshing the media store lets the gallery list the new file.
		FileUtil.refreshMediaStore(activity,targetName);

		return targetName;
	}

	private void releaseExportTask() {
		if (exportTask != null) {
			exportTask.release();
			exportTask = null;
		}
	}

	public void applyOrientation(Configuration newConfig, View header){
		// Landscape hides the buttons, header and download area; any other orientation shows them,
		// then the base class handles the change.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			//切换到横屏的时候，隐藏掉底部的操作按钮，顶部页签，
			optionsView.setVisibility(View.GONE);
			remakeButton.setVisibility(View.GONE);
			header.setVisibility(View.GONE);
			downloadView.setVisibility(View.GONE);
		}else{
			optionsView.setVisibility(View.VISIBLE);
			remakeButton.setVisibility(View.VISIBLE);
			header.setVisibility(View.VISIBLE);
			downloadView.setVisibility(View.VISIBLE);
		}
		super.onConfigChanged(newConfig);
	}
}
