/*
 * Runs the screen where a user customizes a video template and turns it into a finished video.
 * Template detail is read from the cache first, then refreshed from the network, and the
 * template's preview video plays in the header. Tapping create makes sure the controller is
 * prepared, then finds or downloads the material zip, unzips it and parses config.txt into text
 * and image materials for a list. Text rows play a TTS preview, and image rows are replaced
 * through a picker or cropper. Preview or generate then checks the price, runs the replacement
 * text through an audit and, when generating, requires login before the synthesizer runs. The
 * result is handed to the completion screen.
 */
package com.iflytek.uvoice.create.video;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.addubbing.R;
import com.iflytek.controlview.DensityUtils;
import com.iflytek.common.util.FileUtil;
import com.iflytek.common.util.Md5Util;
import com.iflytek.common.util.NumberFormatter;
import com.iflytek.common.util.ScreenUtil;
import com.iflytek.common.util.StringUtil;
import com.iflytek.common.util.ToastUtil;
import com.iflytek.common.util.UrlUtil;
import com.iflytek.common.system.AppPathManager;
import com.iflytek.common.util.NetworkUtil;
import com.iflytek.common.system.StorageUtil;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.commonbizhelper.download.DownloadErrorMessages;
import com.iflytek.commonbizhelper.download.DownloadInfo;
import com.iflytek.commonbizhelper.download.DownloadListener;
import com.iflytek.commonbizhelper.download.DownloadManager;
import com.iflytek.commonbizhelper.download.DownloadTask;
import com.iflytek.commonbizhelper.download.request.DownloadRequest;
import com.iflytek.commonbizhelper.image.VideoPreviewHelper;
import com.iflytek.controlview.dialog.ConfirmDialog;
import com.iflytek.controlview.dialog.LoadingDialog;
import com.iflytek.domain.user.UserManager;
import com.iflytek.domain.bean.ImageMaterial;
import com.iflytek.domain.bean.Material;
import com.iflytek.domain.bean.SynthInfo;
import com.iflytek.domain.bean.Tag;
import com.iflytek.domain.bean.TextMaterial;
import com.iflytek.domain.bean.VideoTemplate;
import com.iflytek.domain.bean.VideoWorks;
import com.iflytek.domain.bean.videocreate.Poi_data;
import com.iflytek.domain.bean.videocreate.VideotmpConfig;
import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.iflytek.musicplayer.LocalTtsSource;
import com.iflytek.musicplayer.MediaSource;
import com.iflytek.musicplayer.NetTtsSource;
import com.iflytek.musicplayer.MediaPlayerWrapper.PlaybackState;
import com.iflytek.musicplayer.PlayerService;
import com.iflytek.musicplayer.TtsSegment;
import com.iflytek.musicplayer.TtsSource;
import com.iflytek.uvoice.UVoiceApplication;
import com.iflytek.uvoice.create.VideoSynthDialog;
import com.iflytek.uvoice.helper.AuditHelper;
import com.iflytek.uvoice.helper.CacheManager;
import com.iflytek.uvoice.helper.FileHelper;
import com.iflytek.uvoice.helper.ImageProcessHelper;
import com.iflytek.uvoice.helper.PhotoCropHelper;
import com.iflytek.uvoice.helper.PlayerHelper;
import com.iflytek.uvoice.helper.SunflowerHelper;
import com.iflytek.uvoice.helper.SynthPlayer;
import com.iflytek.uvoice.http.request.VideoPriceRequest;
import com.iflytek.uvoice.http.request.VideoTemplateRequest;
import com.iflytek.uvoice.http.request.config.ServerConfigRequest;
import com.iflytek.uvoice.http.result.CommAduitTextResult;
import com.iflytek.uvoice.http.result.Video_price_listResult;
import com.iflytek.uvoice.http.result.Video_template_detailResult;
import com.iflytek.uvoice.http.result.config.App_cfg_synth_serverResult;
import com.iflytek.uvoice.http.result.pay.Pay_order_genResult;
import com.iflytek.uvoice.create.video.encode.ConfigFileReader;
import com.iflytek.uvoice.create.video.encode.VideoCreateController;
import com.iflytek.uvoice.create.video.encode.VideoSynthesizer;
import com.iflytek.uvoice.res.AbstractVideoPlayer;
import com.iflytek.uvoice.res.advancedsetup.CreateWorkPresenter;
import com.iflytek.uvoice.share.ShareDialog;
import com.iflytek.uvoice.user.MatrixLoginActivity;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 视频制作 页面
 */
public class VideoCreatePage extends AbstractVideoPlayer implements RequestListener,
        DownloadListener, VideoCreateAdapter.VideoItemListener,
        VideoCreateController.VideoCreateControllerListener,
        VideoSynthesizer.VideoSynthesizerListener, ImageEditHelper.ImageEditListener,
        PhotoCropHelper.CropCallback, ImageProcessHelper.ImageProcessListener,
        AuditHelper.CommAuditListener {

    /**
     * 为true时请求模板最新信息
     */
    private boolean autoLoad = true;
    /**
     * Decides what the next dismiss of the synthesis progress dialog means. When true, any dismiss
     * asks the user whether to cancel synthesis. dismissSynthProgress sets it to false just before
     * closing the dialog itself, so the dismiss listener only resets it to true and shows no
     * prompt.
     */
    private boolean skipDismissConfirm = true;

    private VideoTemplateRequest templateRequest;
    /**
     * 视频价格列表
     */
    private Video_price_listResult priceResult;

    /**
     * Set by the preview button to false and by the generate button to true. Only the generate
     * path forces a login in startSynthesis.
     */
    private boolean pendingGenerate;

    /**
     * Set only while this page downloads its material zip. onCreateClick compares its id with the
     * template id so that a second tap on create cancels that same download instead of starting
     * another.
     */
    private DownloadRequest materialDownloadRequest;
    /**
     * Holds either the cached detail read in onDelayedInit or the latest network result. Its
     * template replaces the constructor's template when present.
     */
    private Video_template_detailResult templateDetail;

    /**
     * Created only in loadTemplateConfig once the unzipped config has at least one material. Until
     * then, preview and generate cannot start synthesis, and buildImageSavePath falls back to the
     * crop directory.
     */
    private VideoSynthesizer synthesizer;// 视频合成器

    private Tag tag;
    private VideoTemplate template;

    /**
     * Adapter position, without header rows, of the material row being edited or previewed. -1
     * means none, and refreshMaterialItem ignores negative values.
     */
    private int editingPosition = -1;
    /**
     * Row that was active before the last text tap, so its playing indicator can be redrawn when
     * playback moves to another row.
     */
    private int previousPosition = -1;

    /**
     * Table of synthesis servers used to pick a URL per anchor. It is loaded from CacheManager or
     * from ServerConfigRequest, and an empty table counts as missing.
     */
    private App_cfg_synth_serverResult serverConfig;
    private ServerConfigRequest synthServerRequest;

    /**
     * Kept as a field so handleSynthServerResponse can resume the preview that onTextClick started
     * before the server table was available.
     */
    private SynthInfo synthInfo;
    /**
     * Final cache file for streamed TTS audio. The stream is written to this path plus ".tmp" and
     * renamed here when the receiver sees the stream-end broadcast. Both fields are then cleared.
     */
    private String tempAudioPath;
    private MediaSource currentMusic;
    private String tempAudioDownloadPath;

    /**
     * 记录上次切换界面到当前页面的时间点
     */
    private long pageStartTime;

    /**
     * 生成的作品id
     */
    private String worksId;

    /**
     * Local path and remote URL of an upload, set from the completion screen's result or from
     * onUploadComplete. needUpload compares the path with generatedVideoPath.
     */
    private String uploadVideoPath = null;
    private String uploadVideoUrl = null;

    /**
     * Path of the last synthesized video. It suppresses the partial-edit prompt and makes
     * onResumed play this file instead of the template video.
     */
    private String generatedVideoPath;

    private View templateDescLayout;
    private View createButtonLayout;
    private TextView createButton;
    private TextView descText;
    private RelativeLayout playerLayout;
    private ProgressBar progressBar;
    private View editLayout;
    private View previewButton;
    private View generateButton;
    private View dividerLine;
    private VideoCreateAdapter adapter;

    private XRecyclerView materialListView;
    private LinearLayoutManager layoutManager;
    private VideoPriceRequest priceRequest;

    /**
     * Blocks a second image edit from starting while one is open. It is cleared in
     * onHostActivityResult whenever any activity result comes back.
     */
    private boolean imageBusy = false;
    private AuditHelper auditHelper;

    private ImageProcessHelper imageProcessHelper;
    private PhotoCropHelper poiImageHelper;
    private ImageMaterial editImage;

    /**
     * 价格返回后继续生成流程
     */
    private boolean waitingForPrice;
    /**
     * Set to 50 when the controller must be prepared before the package download. onProgress then
     * maps download progress onto the upper half of the bar. onFontDownloadProgress halves its own
     * value into the lower half.
     */
    private int progressOffset = 0;
    /**
     * Counts download progress callbacks so the button text and bar are redrawn only on every
     * sixth one.
     */
    private int progressCounter;

    private VideoPreviewHelper previewHelper;

    private PlayerStateReceiver playerReceiver;

    private RelativeLayout rootLayout;
    private SimpleDraweeView zoomImageView;

    /**
     * Parsed config.txt of the unzipped package. Its materials list is what the adapter shows and
     * edits, and what the synthesizer and audit read.
     */
    private VideotmpConfig videoConfig;
    private VideoSynthDialog synthProgressDialog;
    private ConfirmDialog cancelConfirmDialog;

    /**
     * Only stores the arguments; no view exists yet. When autoLoad is false, requestTemplateDetail
     * never contacts the server and the page relies on the cached or passed-in template.
     */
    public VideoCreatePage(AnimationActivity activity, Tag tag, VideoTemplate template, RelativeLayout rootLayout, boolean autoLoad) {
        super(activity);
        this.tag = tag;
        this.template = template;
        this.rootLayout = rootLayout;
        this.autoLoad = autoLoad;
    }

    /**
     * The receiver is registered here and unregistered in onDestroyed, so playback broadcasts
     * reach the page for its whole attached lifetime.
     */
    @Override
    protected void onViewAttached() {
        super.onViewAttached();
        registerPlayerReceiver();//注册本地广播接收
    }

    /**
     * Inflates the layout and wires the create, preview and generate buttons to onClick. It sets
     * up the material list and puts the header view, from the base player, into the player area.
     * It also logs the page-entry event.
     */
    @Override
    protected View createView() {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.videodetail_locallayout, null);
        playerLayout = (RelativeLayout) view.findViewById(R.id.player_layout);
        templateDescLayout = view.findViewById(R.id.desc_layout);
        createButtonLayout = view.findViewById(R.id.create_btn_layout);
        createButton = (TextView) view.findViewById(R.id.create_btn);
        progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
        descText = (TextView) view.findViewById(R.id.desc);
        createButtonLayout.setOnClickListener(this);
        editLayout = view.findViewById(R.id.edit_layout);
        previewButton = view.findViewById(R.id.preview_btn);
        generateButton = view.findViewById(R.id.generate_btn);
        previewButton.setOnClickListener(this);
        generateButton.setOnClickListener(this);

        dividerLine = view.findViewById(R.id.line);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) dividerLine.getLayoutParams();
        // Offsets the divider by a third of the screen width plus 11dp. For example, on a
        // 1080px-wide screen at density 3 that is 360 + 33 = 393px.
        layoutParams.leftMargin = ScreenUtil.getScreenWidth(activity) / 3 + DensityUtils.dpToPx(11.0F, activity);

        materialListView = (XRecyclerView) view.findViewById(R.id.listview);
        layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        materialListView.setHasFixedSize(false);
        materialListView.setLayoutManager(layoutManager);
        materialListView.setLoadingMoreEnabled(false);//禁止加载更多功能
        materialListView.setPullRefreshEnabled(false);

        // createHeaderView is inherited. The header is added to the player layout, not to the
        // list, so the list's header count here comes only from XRecyclerView itself.
        View headerView = createHeaderView(inflater);
        playerLayout.addView(headerView);

        HashMap<String, String> params = new HashMap<String, String>();
        appendStatParams(params);
        SunflowerHelper.logEvent(activity, "0602000_06", params);//进入视频制作页面

        return view;
    }

    /**
     * Reads the cached template detail off the UI thread through CacheManager.executeTask. It then
     * posts message 1510 so the rest of the startup runs in onMessage on the handler.
     */
    @Override
    protected void onDelayedInit() {
        CacheManager.executeTask(new Runnable() {
            @Override
            public void run() {
                templateDetail = CacheManager.getVideoDetail(template.id);// 获取缓存的模板详情
                uiHandler.obtainMessage(1510).sendToTarget();// 通知缓存读取完毕
            }
        });
    }

    /**
     * The three message codes form the package pipeline and startup. 1520 resets the create button
     * and deletes both the unzipped folder and the zip, so the next tap downloads again. 1530 goes
     * on to parse the config. 1510 finishes startup after the cache read.
     */
    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);
        switch (msg.what) {
            case 1520:// 素材包下载或解压失败
                setCreateButtonDownloading(false);
                showToastById(R.string.download_failed);
                FileUtil.delete(template.mMaterialFilePath);
                FileUtil.delete(template.mMaterialZipFilePath);
                break;
            case 1530:// 素材包就绪，加载配置
                loadTemplateConfig();
                break;
            case 1510:// 缓存的模板详情读取完毕
                // A cached template replaces the one passed to the constructor, so the title,
                // price and description come from the newest known data.
                if (templateDetail != null && templateDetail.template != null) {
                    template = templateDetail.template;
                    ((BaseTitleActivity) activity).refreshTitle();// 刷新标题
                }
                if (template != null) {
                    showTemplateInfo();
                }
                // With a playable URL already known, the refresh runs without a loading dialog,
                // and its errors stay silent in handleTemplateResponse. Without one, the user sees
                // a blocking dialog.
                if (hasVideoUrl()) {
                    playVideo(template.video_url);// 播放制作模板
                    requestTemplateDetail(false);

                } else {
                    requestTemplateDetail(true);
                }
                break;
        }
    }

    /**
     * Used to decide whether network errors are worth a toast: with a video URL the page already
     * has usable content.
     */
    private boolean hasVideoUrl() {
        if (template != null && StringUtil.isNotBlank(template.video_url)) {
            return true;
        }
        return false;
    }

    /**
     * Fills price, usage count, cover and description from the template. The pre-discount price is
     * set only when it differs from the current price text. A null template hides the description
     * block and the divider instead.
     */
    private void showTemplateInfo() {
        if (template != null) {
            if (StringUtil.isNotBlank(template.price_desc)) {
                priceView.setText(template.price_desc);
                if (!template.price_desc.equals(template.price_desc_prediscount)) {
                    originalPriceView.setText(template.price_desc_prediscount);
                }
            }
            // Builds the usage count label from used_times formatted by NumberFormatter, followed
            // by the literal suffix.
            useTimesView.setText(String.format("%s次 使用", NumberFormatter.formatLong(template.used_times)));
            loadCoverImage(template.thumb_url);
            if (StringUtil.isNotBlank(template.description)) {
                descText.setText(template.description);
                descText.setVisibility(View.VISIBLE);
            } else {
                descText.setVisibility(View.GONE);
            }
        } else {
            templateDescLayout.setVisibility(View.GONE);
            dividerLine.setVisibility(View.GONE);
        }
    }

    @Override
    public CharSequence getTitle() {
        return template == null ? "" : template.name;
    }

    /**
     * Handles results from the image pickers, the login screen and the completion screen. A
     * pending imageProcessHelper takes priority over poiImageHelper; onImageReplace and
     * onImageEdit null out the other helper when they pick a path. -1 is Android's RESULT_OK.
     * Request code 2 is the login started in startSynthesis, so a successful login re-runs the
     * audit and synthesis. Request code 6 is the completion screen started in onSynthComplete,
     * which returns the upload path and URL.
     */
    @Override
    public void onHostActivityResult(int requestCode, int resultCode, Intent data) {
        imageBusy = false;
        if (imageProcessHelper != null) {
            imageProcessHelper.onActivityResult(requestCode, resultCode, data);
        } else if (poiImageHelper != null) {
            poiImageHelper.onActivityResult(requestCode, resultCode, data);
        }
        if (resultCode == -1) {
            if (requestCode == 2) {
                //登录返回
                submitMaterialText();
            } else if (requestCode == 6 && data != null) {
                //上传视频
                uploadVideoPath = data.getStringExtra("name_upload_video_path");
                uploadVideoUrl = data.getStringExtra("name_upload_video_url");
            }
        }
    }

    /**
     * The result codes 1 and 4 are the numbers passed as the last showLoadingDialog argument by
     * requestTemplateDetail and requestPrices. Cancelling those dialogs cancels the matching
     * request. Other codes only close the dialog.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        LoadingDialog d = (LoadingDialog) dialog;
        switch (d.getResultCode()) {
            case 1:
                cancelTemplateRequest();
                break;
            case 4:
                cancelPriceRequest();
                break;
            default:
                break;
        }
    }

    /**
     * Cancels any previous template request first, so only one is in flight and onResponse can
     * match it by identity. Nothing happens if autoLoad is false or no template is known.
     */
    private void requestTemplateDetail(boolean showLoading) {
        if (template != null && autoLoad) {
            //查看模板最新信息
            cancelTemplateRequest();
            templateRequest = new VideoTemplateRequest(this, template.id);
            templateRequest.start(activity);
            if (showLoading) {
                showLoadingDialog(-1, true, 1);
            }
        }
    }

    private void cancelTemplateRequest() {
        if (templateRequest != null) {
            templateRequest.cancelRequest();
            templateRequest = null;
        }
    }

    /**
     * State 1 and state 2 are failure cases, shown as a network-error toast and a timeout toast.
     * Failures toast only when no video URL is already present. On success the detail replaces the
     * template, the video plays, the info is redrawn, and the detail is cached under the template
     * id. A silent price request then follows.
     */
    private void handleTemplateResponse(Response response, int state) {
        dismissLoadingDialog();
        if (state == 1) {
            if (!hasVideoUrl()) {
                showToastById(R.string.network_exception_retry_later);
            }
        } else if (state == 2) {
            if (!hasVideoUrl()) {
                showToastById(R.string.network_timeout);
            }
        } else {
            Video_template_detailResult result = (Video_template_detailResult) response;
            if (result.requestSuccess()) {
                if (result.template != null) {
                    templateDetail = result;
                    template = templateDetail.template;
                    ((BaseTitleActivity) activity).refreshTitle();// 刷新标题
                    playVideo(template.video_url);// 播放视频
                    showTemplateInfo();
                    CacheManager.saveVideoDetail(templateDetail, template.id);
                    // 请求价格
                    requestPrices(false);
                }
            } else {
                if (!hasVideoUrl()) {
                    showToast(result.getMessage());
                }
            }
        }
    }

    /**
     * Routes each response by comparing its request object with the three stored request fields. A
     * response from a cancelled or replaced request matches none and is dropped.
     */
    @Override
    public void onResponse(Response response, int state) {
        if (response != null) {
            if (response.getHttpRequest() == templateRequest) {
                handleTemplateResponse(response, state);
            } else if (response.getHttpRequest() == synthServerRequest) {
                handleSynthServerResponse(response, state);
            } else if (response.getHttpRequest() == priceRequest) {
                handlePriceResponse((Video_price_listResult) response, state);
            }
        }
    }

    /**
     * On success, the server table is cached and stored. The TTS preview that onTextClick could
     * not start is then played with the saved synthInfo, and the old and new rows are redrawn.
     */
    private void handleSynthServerResponse(Response response, int state) {
        dismissLoadingDialog();
        cancelSynthServerRequest();
        if (state == 1) {
            showToastById(R.string.network_exception_retry_later);
        } else if (state == 2) {
            showToastById(R.string.network_timeout);
        } else {
            App_cfg_synth_serverResult result = (App_cfg_synth_serverResult) response;
            if (result.requestSuccess()) {
                CacheManager.saveAppSynthServer(result);
                this.serverConfig = result;
                boolean play = playSynthAudio(synthInfo);
                if (play) {
                    adapter.setPlayingPosition(editingPosition);
                    adapter.setPlayer(currentMusic);
                    refreshMaterialItem(previousPosition);
                    refreshMaterialItem(editingPosition);
                }
            } else {
                showToast(result.getMessage());
            }
        }
    }

    /**
     * The create button needs storage. If the controller is not ready, it is prepared first and
     * onReady later calls onCreateClick, with progressOffset set so the bar is shared between
     * preparation and download. Preview and generate share one path and differ only in
     * pendingGenerate.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == createButtonLayout) {
            //点击视频合成按钮
            if (StorageUtil.isSdcardAvailable()) {
                VideoCreateController controller = VideoCreateController.getInstance();
                if (controller.isReady()) {
                    onCreateClick();
                } else {
                    progressOffset = 50;
                    controller.prepare(activity, this);
                }
            } else {
                showToast("请检查SD卡");
            }
            HashMap<String, String> params = new HashMap<String, String>();
            appendStatParams(params);
            SunflowerHelper.logEvent(activity, "0602002_01", params);//点击视频合成按钮
        } else if (v == previewButton) {
            //点击预览按钮
            pendingGenerate = false;
            startPreviewOrGenerate();
        } else if (v == generateButton) {
            //点击生成按钮
            pendingGenerate = true;
            startPreviewOrGenerate();
        }
    }

    /**
     * Gates preview and generate on price and edit state. Without a price it requests one and
     * resumes from handlePriceResponse. Example with 3 materials: 0 modified shows the no-change
     * toast. 1 modified with no earlier video asks to confirm partial edits. 3 modified, or any
     * change after a video exists, goes straight to submitMaterialText. With 0 materials, 0 < 0 is
     * false, so it also submits.
     */
    private void startPreviewOrGenerate() {
        resetLoadingState();
        if (priceResult == null) {
            //先请求价格
            waitingForPrice = true;
            requestPrices(true);
        } else if (template != null && videoConfig != null) {
            // Cleaning runs before counting, so text that cleans down to blank loses its
            // replacement and is not counted as modified.
            clearDestinatedText(videoConfig.materials);
            int modify = countModifiedMaterials(videoConfig.materials);
            int size = videoConfig.materialSize();
            if (modify <= 0 && size > 0) {
                //无修改
                showToastById(R.string.video_create_nomodify);
            } else if (modify < size && StringUtil.isBlank(generatedVideoPath)) {
                //提醒部分修改
                confirmPartialEdit();
            } else {
                //全部编辑完成
                submitMaterialText();
            }
        }
    }

    /**
     * Normalizes each text material's replacement with VideoTemplateDetailPage.cleanText. If the
     * replaceable text becomes blank, destinate is dropped so the original text is used. Only rows
     * whose replaceable text actually changed are redrawn.
     */
    private void clearDestinatedText(List<Material> materials) {
        if (materials != null && !materials.isEmpty()) {
            int count = materials.size();
            for (int i = 0; i < count; i++) {
                Material material = materials.get(i);
                if (material != null && material instanceof TextMaterial && StringUtil.isNotBlank(((TextMaterial) material).destinate)) {
                    ((TextMaterial) material).destinate = VideoTemplateDetailPage.cleanText(((TextMaterial) material).destinate);
                    String pre = ((TextMaterial) material).mDesReplaceable;
                    ((TextMaterial) material).mDesReplaceable = VideoTemplateDetailPage.cleanText(((TextMaterial) material).mDesReplaceable);
                    if (StringUtil.isBlank(((TextMaterial) material).mDesReplaceable)) {
                        ((TextMaterial) material).destinate = null;
                    }
                    if (pre != null && !pre.equals(((TextMaterial) material).mDesReplaceable)) {
                        refreshMaterialItem(i);
                    }
                }
            }
        }
    }

    /**
     * Shown when some but not all materials were edited. Only confirming continues to the audit;
     * cancelling leaves the page as it was.
     */
    private void confirmPartialEdit() {
        String message = activity.getString(R.string.video_create_addparam);
        ConfirmDialog dialog = new ConfirmDialog(activity, message, "", true);
        dialog.setListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirmed() {
                submitMaterialText();
            }

            @Override
            public void onCancelled() {
            }
        });
        dialog.show();
    }

    /**
     * Every outcome leads to startSynthesis. Network failure (state 1), timeout (state 2), a
     * failed audit request and the audit callback all continue, whatever the callback's passed
     * flag is.
     */
    @Override
    public void onAuditResult(Response response, int state) {
        dismissLoadingDialog();
        if (state == 1) {
            startSynthesis();
        } else if (state == 2) {
            startSynthesis();
        } else {
            CommAduitTextResult result = (CommAduitTextResult) response;
            if (result.requestSuccess()) {
                auditHelper.audit("", result, new AuditHelper.CommAuditCallback() {
                    @Override
                    public void onResult(boolean passed) {
                        startSynthesis();
                    }
                });
            } else {
                startSynthesis();
            }
        }
    }

    /**
     * 生成视频前未登录则先登录，否则开始合成
     */
    private void startSynthesis() {
        // A logged-out generate opens login with request code 2. onHostActivityResult then calls
        // submitMaterialText again, so the audit repeats after login. Preview never needs login.
        // The logged dwell time is in whole seconds since onResumed; for example, 95000 ms gives
        // "95".
        if (pendingGenerate && !UserManager.getInstance().isLoggedIn()) {
            Intent intent = new Intent(activity, MatrixLoginActivity.class);
            intent.putExtra("fromtype", 6);
            activity.startActivityWithAnim(intent, 2, R.anim.push_left_in, R.anim.push_right_out);
        } else {
            if (synthesizer != null) {
                showSynthProgress();
                synthesizer.start(videoConfig, isWatermarkShown());
            }
            HashMap<String, String> params = new HashMap<String, String>();
            appendStatParams(params);
            params.put("dur", String.valueOf((System.currentTimeMillis() - pageStartTime) / 1000L));
            SunflowerHelper.logEvent(activity, "0602004_01", params);
        }
    }

    /**
     * 提交替换文本审核，无替换文本时直接合成
     */
    private void submitMaterialText() {
        // The audit helper is created once and reused. Results arrive in onAuditResult.
        if (auditHelper == null) {
            auditHelper = new AuditHelper(activity, this);
        }
        if (videoConfig != null) {
            List<Material> materials = videoConfig.materials;
            // Joins every non-blank replacement text, each followed by "@". For example, "Hi" and
            // "Bye" give "Hi@Bye@". With no replacements the audit is skipped.
            StringBuffer buffer = new StringBuffer();
            if (materials != null && materials.size() > 0) {
                for (int i = 0; i < materials.size(); i++) {
                    Material material = materials.get(i);
                    if (material != null && material instanceof TextMaterial && StringUtil.isNotBlank(((TextMaterial) material).destinate)) {
                        buffer.append(((TextMaterial) material).destinate).append("@");
                    }
                }
            }
            String text = buffer.toString();
            if (text.trim().isEmpty()) {
                startSynthesis();
            } else {
                auditHelper.audit(text);
                showLoadingDialog(-1, true, 0);
            }
        }
    }

    /**
     * A new dialog is made each time. Its dismiss listener holds the cancel-confirm logic.
     * Confirming cancels the synthesizer, and declining shows the same progress dialog again.
     */
    private void showSynthProgress() {
        synthProgressDialog = new VideoSynthDialog(activity);
        synthProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (synthesizer != null) {
                    // A dismiss started by dismissSynthProgress arrives here with the flag false.
                    // It just restores the flag, so the user is not asked about cancelling a
                    // finished or failed job.
                    if (!skipDismissConfirm) {
                        skipDismissConfirm = true;
                    } else {
                        //确认是否取消合成
                        cancelConfirmDialog = new ConfirmDialog(activity,
                                activity.getString(R.string.local_video_synth_cancel), "", "确认", "取消", false);
                        cancelConfirmDialog.setListener(new ConfirmDialog.ConfirmListener() {
                            @Override
                            public void onConfirmed() {
                                synthesizer.cancel();
                            }

                            @Override
                            public void onCancelled() {
                                if (synthProgressDialog != null) {
                                    synthProgressDialog.show();
                                }
                            }
                        });
                        cancelConfirmDialog.show();
                    }
                }
            }
        });
        synthProgressDialog.show();
    }

    /**
     * The flag must be cleared before dismiss, because the dismiss listener reads it during this
     * call.
     */
    private void dismissSynthProgress() {
        skipDismissConfirm = false;
        if (synthProgressDialog != null) {
            synthProgressDialog.dismiss();
            synthProgressDialog = null;
        }
    }

    public void onVideoUploadFailed() {
        showToast(activity.getResources().getString(R.string.video_upload_failed));
    }

    @Override
    public void dismissLoading() {
        dismissLoadingDialog();
    }

    @Override
    public void onReady() {
        onCreateClick();
    }

    @Override
    public void onResumed() {
        super.onResumed();
        // After returning from the completion screen, the player switches to the generated video
        // if it is not the one already loaded. videoUrl is the base player's current URL.
        if (StringUtil.isNotBlank(generatedVideoPath) && !generatedVideoPath.equals(videoUrl)) {
            //播放合成后的视频
            releasePlayer();
            playVideoWithDelay(generatedVideoPath, false);
        }
        pageStartTime = System.currentTimeMillis();
    }

    /**
     * The toast appears only for a new output path; running synthesis again to the same file opens
     * the completion screen quietly. The edited materials are copied into the template so the next
     * screen sees them. Upload data is forwarded only when it already belongs to this video.
     */
    private void onSynthComplete(String file) {
        dismissSynthProgress();
        if (generatedVideoPath == null || !generatedVideoPath.equals(file)) {
            showToast("视频合成完毕");
        }
        generatedVideoPath = file;
        Intent intent = new Intent(activity, VideoSynthCompleteActivity.class);
        //将处理过的模板数据一并传回
        if (videoConfig != null) {
            template.materials = videoConfig.materials;
        }
        intent.putExtra("name_videoprog", tag);
        intent.putExtra("name_videotemplate", template);
        intent.putExtra("name_genvideo_path", generatedVideoPath);
        intent.putExtra("name_video_price_result", priceResult);
        if (!needUpload()) {
            intent.putExtra("name_upload_video_path", uploadVideoPath);
            intent.putExtra("name_upload_video_url", uploadVideoUrl);
        }
        activity.startActivityWithAnim(intent, 6,
                R.anim.push_left_in, R.anim.push_right_out);
    }

    /**
     * 请求视频价格
     */
    private void requestPrices(boolean showLoading) {
        if (template != null) {
            // Replaces any earlier price request so onResponse matches only the latest one.
            cancelPriceRequest();
            priceRequest = new VideoPriceRequest(this, template.id);
            priceRequest.start(activity);
            if (showLoading) {
                showLoadingDialog(-1, true, 4);
            }
        }
    }

    /**
     * Network failure and timeout always toast here. A server error toasts only when the user is
     * waiting on the price. A successful price clears the waiting flag before calling
     * startPreviewOrGenerate, so that call does not loop back into another request.
     */
    private void handlePriceResponse(Video_price_listResult result, int state) {
        dismissLoadingDialog();
        if (state == 1) {
            showToastById(R.string.network_exception_retry_later);
        } else if (state == 2) {
            showToastById(R.string.network_timeout);
        } else if (result.requestSuccess()) {
            this.priceResult = result;
            if (waitingForPrice) {
                waitingForPrice = false;
                startPreviewOrGenerate();
            }
        } else if (waitingForPrice) {
            showToast(result.getMessage());
        }
    }

    /**
     * 检测是否需要上传
     */
    private boolean needUpload() {
        // Returns false only when both upload fields are non-blank and the uploaded path is the
        // current generated video. A new synthesis to a different path therefore needs a new
        // upload.
        if (StringUtil.isNotBlank(uploadVideoPath) && StringUtil.isNotBlank(uploadVideoUrl) && uploadVideoPath.equals(generatedVideoPath)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Closes a pending cancel prompt, since the job is already done. A blank file path is ignored.
     */
    @Override
    public void onSynthSuccess(String file) {
        if (cancelConfirmDialog != null) {
            cancelConfirmDialog.dismiss();
        }
        if (StringUtil.isNotBlank(file)) {
            onSynthComplete(file);
        }
    }

    /**
     * Opens the works detail screen. The works id is the one stored by setOrderId, and the local
     * file is generatedVideoPath.
     */
    @Override
    public void onPayOrderGenerated(Pay_order_genResult result) {
        dismissLoadingDialog();
        Intent intent = new Intent(activity, VideoWorksDetailActivity.class);
        VideoWorks works = new VideoWorks();
        works.id = worksId;
        if (template != null) {
            works.name = template.name;
            works.thumb_url = template.thumb_url;
            works.mLocalPath = generatedVideoPath;
        }
        intent.putExtra("vodeo_works_detail", works);
        activity.startActivityWithAnim(intent, R.anim.push_left_in, R.anim.push_right_out);
    }

    @Override
    public void setOrderId(final String worksId) {
        this.worksId = worksId;
    }

    /**
     * Storing these fields makes needUpload false for this video. A loading dialog with result
     * code 5, not cancelable, is then shown.
     */
    @Override
    public void onUploadComplete(String localpath, String httpurl) {
        this.uploadVideoPath = localpath;
        this.uploadVideoUrl = httpurl;
        showLoadingDialog(-1, false, 5);
    }

    private void cancelPriceRequest() {
        if (priceRequest != null) {
            priceRequest.cancelRequest();
            priceRequest = null;
        }
    }

    /**
     * Needs a package URL and a template id. Otherwise it re-requests the detail and asks the user
     * to retry. If this page's download for the same template is running, the tap cancels it. Any
     * other state starts or resumes the package preparation.
     */
    private void onCreateClick() {
        if (template != null && StringUtil.isNotBlank(template.material_package_url) && StringUtil.isNotBlank(template.id)) {
            if (DownloadManager.getInstance().isDownloading() && materialDownloadRequest != null) {
                if (template.id.equals(materialDownloadRequest.getId())) {
                    cancelMaterialDownload();
                } else {
                    downloadMaterialPackage();
                }
            } else {
                downloadMaterialPackage();
            }
        } else {
            //模板数据获取失败
            requestTemplateDetail(true);
            showToast("正在请求视频，请稍后重试");
        }
    }

    /**
     * 准备模板素材包：已解压则直接加载，否则解压已有的压缩包或下载
     */
    private void downloadMaterialPackage() {
        // The package name comes from buildPackageFileName and lives in the video zip cache dir.
        // Its unzipped folder is the same name passed through UrlUtil.stripExtension, plus a
        // separator. Both paths are stored on the template so the 1520 cleanup and
        // loadTemplateConfig can find them.
        if (template != null && StringUtil.isNotBlank(template.material_package_url)) {
            String fileName = buildPackageFileName(template.name, template.material_package_url);
            String filepath = AppPathManager.getInstance().getVideoZipCacheDir(activity);
            template.mMaterialZipFilePath = filepath + fileName;
            template.mMaterialFilePath = filepath + UrlUtil.stripExtension(fileName) + File.separator;
            // An unzipped folder with config.txt is reused without checking the zip.
            if (FileUtil.exists(template.mMaterialFilePath) && FileUtil.exists(template.mMaterialFilePath + "config.txt")) {
                loadTemplateConfig();
            } else if ((new File(filepath + fileName)).exists() && (new File(filepath + fileName)).length() > 0) {
                installDownloadedPackage(filepath + fileName);
            } else {
                //是否存在zip文件
                String zipDir = AppPathManager.getInstance().getVideoZipDir();
                String zipname = zipDir + fileName;
                // A zip in the older zip directory is copied into the cache dir and unzipped. The
                // old zip and its unzipped folder are then deleted. A failed copy throws, is
                // caught, and falls through to a fresh download.
                if (FileUtil.exists(zipname)) {
                    //移动至cache
                    try {
                        if (!FileUtil.copyFile(new File(zipname), new File(template.mMaterialZipFilePath))) throw new IOException(zipname);
                        installDownloadedPackage(template.mMaterialZipFilePath);
                        String outfile = zipDir + UrlUtil.stripExtension(fileName) + File.separator;
                        //删除旧文件
                        FileUtil.delete(zipname);
                        FileUtil.delete(outfile);
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (!NetworkUtil.isNetworkAvailable(activity)) {
                    showToastById(R.string.network_exception_retry_later);
                } else if (StringUtil.isNotBlank(template.material_package_url)) {
                    //仅下载没有解压
                    materialDownloadRequest = new DownloadRequest(template.id, template.material_package_url, fileName, filepath);
                    DownloadManager.getInstance().start(activity, materialDownloadRequest, this, null);
                } else {
                    //模板数据获取失败
                    requestTemplateDetail(true);
                    showToast("正在请求视频，请稍后重试");
                }
            }
        }
    }

    /**
     * 用于计算另存的文件名
     */
    public static String buildPackageFileName(String name, String url) {
        // Builds the template name followed by the MD5 of the package URL and ".zip", for example
        // "Demo" + md5(url) + ".zip". A changed URL therefore gives a new file name and a fresh
        // download.
        StringBuilder sb = new StringBuilder();
        sb.append(name)
                .append(Md5Util.md5(url))
                .append(".zip");
        return sb.toString();
    }

    /**
     * Only acts when this page started a download. It clears the request so a later create tap
     * starts over, and it restores the button's idle look.
     */
    private void cancelMaterialDownload() {
        if (materialDownloadRequest != null) {
            DownloadManager.getInstance().cancel(materialDownloadRequest);
            materialDownloadRequest = null;
            setCreateButtonDownloading(false);
        }
    }

    /**
     * true switches the button to its progress look at 0% with the bar shown. false restores the
     * create label and hides the bar.
     */
    @SuppressLint("DefaultLocale")
    private void setCreateButtonDownloading(boolean downloading) {
        if (downloading) {
            createButtonLayout.setBackgroundResource(R.drawable.play_video_create_bg);
            createButton.setTextColor(activity.getResources().getColor(R.color.highlight_client_color));
            createButton.setText(String.format(activity.getString(R.string.videotmp_download_progress), 0) + "%");
            progressBar.setProgress(0);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            createButtonLayout.setBackgroundResource(R.drawable.play_create_bg);
            createButton.setTextColor(activity.getResources().getColor(R.color.white));
            createButton.setText(R.string.videocreate_title);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Shares the template's cover, name, description, id and video URL, then logs the share event.
     */
    @Override
    public void onShareClick() {
        if (template != null) {
            ShareDialog dialog = new ShareDialog(activity, template.thumb_url, template.name, template.description,
                    template.id, template.video_url, 6, 6);
            dialog.show();
            HashMap<String, String> params = new HashMap<String, String>();
            appendStatParams(params);
            SunflowerHelper.logEvent(activity, "0602006_01", params);//制作视频列表页点击分享
        }
    }

    @Override
    public void onPlayerMissing() {
        requestTemplateDetail(true);
    }

    @Override
    public void onPlayStarted() {
        super.onPlayStarted();
        HashMap<String, String> params = new HashMap<String, String>();
        appendStatParams(params);
        SunflowerHelper.logEvent(activity, "0602001_03", params);//点击继续播放按钮。
    }

    @Override
    public void onPlayPaused() {
        super.onPlayPaused();
        HashMap<String, String> params = new HashMap<String, String>();
        appendStatParams(params);
        SunflowerHelper.logEvent(activity, "0602001_04", params);//点击暂停播放按钮。
    }

    private void appendStatParams(HashMap<String, String> params) {
        if (params != null) {
            if (tag != null) {
                params.put("c_n", tag.getTagName());// 分类名称
            }
            if (template != null) {
                params.put("vd_tp_n", template.name);// 视频模板名称
                params.put("vd_tp_id", template.id);// 视频模板id
            }
        }
    }

    /**
     * In landscape the action bar and create button are hidden to free the screen for the player.
     * Portrait shows them again. The base page handles the rest.
     */
    public void onConfigurationChanged(Configuration newConfig, View actionbarview) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {// 横屏
            actionbarview.setVisibility(View.GONE);
            createButtonLayout.setVisibility(View.GONE);
        } else {
            actionbarview.setVisibility(View.VISIBLE);
            createButtonLayout.setVisibility(View.VISIBLE);
        }
        super.onConfigChanged(newConfig);
    }

    /**
     * Download callbacks may come off the UI thread, so view changes are posted with
     * runOnUiThread.
     */
    @Override
    public void onStart(DownloadTask task, DownloadInfo item) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setCreateButtonDownloading(true);
                }
            });
        }
    }

    /**
     * The counter is updated inside the posted Runnable, so it is read and written on the UI
     * thread only.
     */
    @Override
    public void onProgress(DownloadTask task, final long downSize, final long totalSize, DownloadInfo item) {
        if (this.activity != null) {
            this.activity.runOnUiThread(new Runnable() {
                @SuppressLint("DefaultLocale")
                @Override
                public void run() {
                    //每隔几次回调刷新一次进度，已先下载字体时进度减半
                    progressCounter++;
                    // Only every sixth callback redraws. For example, downSize 30 of totalSize 100
                    // gives 30%. With progressOffset 50 that becomes 50 + 30 / 2 = 65%.
                    if (progressCounter > 5) {
                        progressCounter = 0;
                        int progress = (int) (downSize * 100 / totalSize);
                        if (progressOffset > 0) {
                            progress = progressOffset + progress / 2;
                        }
                        progressBar.setProgress(progress);
                        createButton.setTextColor(activity.getResources().getColor(R.color.highlight_client_color));
                        createButton.setText(String.format(activity.getString(R.string.videotmp_download_progress), progress) + "%");
                    }
                }
            });
        }
    }

    /**
     * Unzips straight from this callback. UI work happens later through the 1520 or 1530 messages
     * on uiHandler.
     */
    @Override
    public void onComplete(DownloadTask task, final DownloadInfo item) {
        if (materialDownloadRequest != null) {
            installDownloadedPackage(materialDownloadRequest.getFilePath());
            HashMap<String, String> params = new HashMap<String, String>();
            appendStatParams(params);
            SunflowerHelper.logEvent(activity, "0602003_08", params);//下载资源包完成。
        }
    }

    /**
     * Resets the button, then logs the error code together with the message from
     * DownloadErrorMessages.
     */
    @Override
    public void onError(DownloadTask task, final int errorcode, DownloadInfo item) {
        if (this.activity != null) {
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setCreateButtonDownloading(false);
                    showToastById(R.string.download_failed);
                    HashMap<String, String> params = new HashMap<String, String>();
                    appendStatParams(params);
                    params.put("err_c", String.valueOf(errorcode));// 失败原因，如404等错误码
                    params.put("err_des", DownloadErrorMessages.getMessage(errorcode));// 失败原因，如页面不存在等原因
                    SunflowerHelper.logEvent(activity, "0602003_09", params);//下载资源包失败。
                }
            });
        }
    }

    /**
     * 将下载的材料包文件解压到待处理目录
     */
    private void installDownloadedPackage(String fileName) {
        // A blank target folder or an unzip IOException both post 1520, which deletes the zip and
        // the folder. Only a complete unzip posts 1530 to parse the config.
        try {
            if (StringUtil.isNotBlank(template.mMaterialFilePath)) {
                FileHelper.unzip(fileName, template.mMaterialFilePath);
            } else {
                uiHandler.obtainMessage(1520).sendToTarget();
                return;
            }
        } catch (IOException e) {
            uiHandler.obtainMessage(1520).sendToTarget();
            return;
        }
        uiHandler.obtainMessage(1530).sendToTarget();
    }

    /**
     * Parses the unzipped config and switches the page into edit mode. An unreadable or empty
     * config, or one with no materials, posts 1520 so the bad package is deleted.
     */
    private void loadTemplateConfig() {
        String configString = ConfigFileReader.readFile(template.mMaterialFilePath + "/config.txt");
        if (StringUtil.isNotBlank(configString)) {
            videoConfig = new VideotmpConfig(configString, template.mMaterialFilePath);
            // Edit mode replaces the template description with the material list. A synthesizer is
            // created for this template and config.
            if (videoConfig.materialSize() > 0) {
                templateDescLayout.setVisibility(View.GONE);
                hideDescLayout();
                editLayout.setVisibility(View.VISIBLE);
                bindMaterials();
                synthesizer = new VideoSynthesizer(activity, template, this);
                synthesizer.setConfig(videoConfig);
                //播放器已准备好时记录视频时长
                int state = getPlayerState();
                // If the player has already loaded the template video, its duration is passed now.
                // Otherwise onPrepared passes it once the player is ready.
                if (state == 3 || state == 4 || state == 5 || state == 7) {
                    synthesizer.setDuration(getDuration());
                }
            } else {
                uiHandler.obtainMessage(1520).sendToTarget();
            }
        } else {
            uiHandler.obtainMessage(1520).sendToTarget();
        }
    }

    /**
     * Groups materials that share a source, so the list shows one row per source. The extra copies
     * go into template.mSameMaterials, which is cleared on each bind. The trimmed list is then
     * given to a new or existing adapter.
     */
    private void bindMaterials() {
        List<Material> materials = null;
        if (template != null && videoConfig != null) {
            materials = videoConfig.materials;
        }
        // 如果不为空filter处理，将source相同的聚合在一起
        if (materials != null && !materials.isEmpty()) {
            if (template.mSameMaterials != null) {
                template.mSameMaterials.clear();
            }
            // For each material with a source, only the first later material with the same source
            // is handled per step. If the first is type 3, the later one moves to mSameMaterials
            // and is removed from the list. Otherwise the first one moves, and i is stepped back
            // so the item that slid into its slot is checked next. For example, [A(s, type 1),
            // B(s)] becomes [B] with A set aside.
            for (int i = 0; i < materials.size(); i++) {
                Material material = materials.get(i);
                if (StringUtil.isNotBlank(material.source)) {
                    for (int j = i + 1; j < materials.size(); j++) {
                        Material mt = materials.get(j);
                        if (material.source.equals(mt.source)) {
                            if (template.mSameMaterials == null) {
                                template.mSameMaterials = new ArrayList<>();
                            }
                            if (material.type == 3) {
                                template.mSameMaterials.add(mt);
                                materials.remove(mt);
                            } else {
                                template.mSameMaterials.add(material);
                                materials.remove(material);
                                i--;
                            }
                            break;
                        }
                    }
                }
            }
        }
        // Reusing the adapter keeps the list's scroll state when the config is loaded again.
        if (adapter == null) {
            adapter = new VideoCreateAdapter(activity, materials, this, true);
            materialListView.setAdapter(adapter);
        } else {
            adapter.setMaterials(materials);
        }
    }

    /**
     * Starts replacing an image. Images whose poi_data key is in the synthesizer's poi map use
     * PhotoCropHelper with that entry and the image decoration. Others use the general
     * ImageProcessHelper. The picked result comes back through onHostActivityResult and lands in
     * onImageReady for editImage and editingPosition.
     */
    @Override
    public void onImageReplace(ImageMaterial image, int position) {
        if (image == null) {
            return;
        }
        editImage = image;
        editingPosition = position;
        //判断是否属于poi
        if (synthesizer != null && synthesizer.config != null && synthesizer.config.poiMap != null
                && synthesizer.config.poiMap.containsKey(image.poi_data)) {
            imageProcessHelper = null;
            poiImageHelper = new PhotoCropHelper(this);
            Poi_data.Poi poiData = synthesizer.config.poiMap.get(image.poi_data);
            poiImageHelper.pickImage(activity, image.decoration, poiData, buildImageSavePath(image));
        } else {
            imageProcessHelper = new ImageProcessHelper(this);
            imageProcessHelper.pickImage(activity, 0, 0, buildImageSavePath(image));
        }
    }

    /**
     * 编辑过的图片保存地址
     */
    private String buildImageSavePath(Material image) {
        // Uses the synthesizer's image dir when it exists, else the crop dir. The file name is the
        // MD5 of source, edit_ref and the current time plus ".jpg", so each edit writes a new file
        // and does not overwrite the last one.
        StringBuilder sb = new StringBuilder();
        String dir;
        if (synthesizer != null) {
            dir = synthesizer.getImageDir();
        } else {
            dir = AppPathManager.getInstance().getCropImgDir();
        }
        sb.append(dir)
                .append(Md5Util.md5(image.source + image.edit_ref + System.currentTimeMillis()))
                .append(".jpg");
        return sb.toString();
    }

    /**
     * Re-edits an image that was already replaced, starting from its saved source image
     * mSrcImgPath. The poi branch reuses the poiImageHelper left by the earlier replace. Images
     * never replaced, or calls made while another edit is open, do nothing.
     */
    @Override
    public void onImageEdit(ImageMaterial image, int position) {
        if (!imageBusy) {
            //判断是否已经裁剪过
            if (image != null && StringUtil.isNotBlank(image.mDesImgPath)) {
                imageBusy = true;
                editImage = image;
                editingPosition = position;
                if (synthesizer != null && synthesizer.config != null && synthesizer.config.poiMap != null
                        && synthesizer.config.poiMap.containsKey(image.poi_data)) {
                    imageProcessHelper = null;
                    Poi_data.Poi poiData = synthesizer.config.poiMap.get(image.poi_data);
                    poiImageHelper.cropImage(activity, image.decoration, poiData, image.mSrcImgPath, buildImageSavePath(image));
                } else {
                    imageProcessHelper = new ImageProcessHelper(this);
                    imageProcessHelper.editImage(activity, 0, 0, image.mSrcImgPath, buildImageSavePath(image));
                }
            }
        }
    }

    /**
     * Drops the replacement so the template's original image is used again, and the row is
     * redrawn. countModifiedMaterials no longer counts it.
     */
    @Override
    public void onImageDelete(ImageMaterial image, int position) {
        if (image != null && StringUtil.isNotBlank(image.mDesImgPath)) {
            image.mDesImgPath = null;
            image.replaced_img = null;
            if (adapter != null) {
                refreshMaterialItem(position);
            }
        }
    }

    /**
     * Plays a TTS preview of a text row, with the replacement if any and else the original. The
     * replacement is cleaned first and the row redrawn if cleaning changed it. Text that is not
     * empty but only blank is rejected with a toast. Server config comes from memory, then cache,
     * then a network request that resumes in handleSynthServerResponse.
     */
    @Override
    public void onTextClick(TextMaterial text, int position) {
        if (text == null || this.template == null) {
            return;
        }
        if (StringUtil.isNotBlank(text.mDesReplaceable)) {
            String pre = text.mDesReplaceable;
            text.mDesReplaceable = VideoTemplateDetailPage.cleanText(text.mDesReplaceable);
            text.destinate = VideoTemplateDetailPage.cleanText(text.destinate);
            if (StringUtil.isBlank(text.mDesReplaceable)) {
                text.destinate = null;
            }
            if (text.mDesReplaceable != null && !text.mDesReplaceable.equals(pre)) {
                refreshMaterialItem(position);
            }
        }
        // This matches only whitespace-only text, such as "  ". A null or empty replacement
        // passes, and the original text is spoken.
        if (text.mDesReplaceable != null && StringUtil.isBlank(text.mDesReplaceable) && text.mDesReplaceable.length() > 0) {
            showToastById(R.string.video_create_emptytext_tip);
            return;
        }
        resetLoadingState();
        // The old row is kept so its play indicator can be cleared once the new row starts.
        previousPosition = editingPosition;
        editingPosition = position;
        // Speed and volume are sent as strings of the numeric fields, for example speed 5 becomes
        // "5".
        synthInfo = new SynthInfo();
        synthInfo.speaker_no = text.anchor;
        synthInfo.speaking_text = StringUtil.isNotBlank(text.destinate) ? text.destinate : text.original;
        synthInfo.speaking_rate = String.valueOf(text.speed);
        synthInfo.speaking_volumn = String.valueOf(text.volumn);
        if (serverConfig == null || serverConfig.size() <= 0) {
            serverConfig = CacheManager.getAppSynthServer();
        }
        if (serverConfig == null || serverConfig.size() <= 0) {
            requestSynthServer(null);
        } else {
            boolean play = playSynthAudio(synthInfo);
            if (play) {
                adapter.setPlayingPosition(position);
                adapter.setPlayer(currentMusic);
                refreshMaterialItem(previousPosition);
                refreshMaterialItem(editingPosition);
            }
        }
    }

    /**
     * @return true    playbackStarted
     */
    private boolean playSynthAudio(SynthInfo synthInfo) {
        // Plays a SynthInfo and returns whether playback was started. A cached audio file for the
        // same text, anchor and rate is played locally. Otherwise a single-segment network TTS
        // source is streamed through SynthPlayer. Tapping the same source while it is opening,
        // preparing or playing stops it and returns false, so a tap works as a toggle.
        String serverUrl = resolveServerUrl(synthInfo.speaker_no);
        PlayerService playerService = PlayerHelper.getService();
        if (playerService != null) {
            String cache = CreateWorkPresenter.buildCachePath(synthInfo.speaking_text, synthInfo.speaker_no, synthInfo.speaking_rate);
            File cacheFile = new File(cache);
            ArrayList<TtsSegment> segments = new ArrayList<>();
            TtsSegment seg = new TtsSegment();
            seg.text = synthInfo.speaking_text;
            segments.add(seg);
            TtsSource ttsSource;
            boolean local = false;
            // A non-empty cache file means an earlier stream was completed and renamed in the
            // receiver.
            if (cacheFile.exists() && cacheFile.length() > 0) {
                ttsSource = new LocalTtsSource(cache, activity,
                        synthInfo.mBgMusicUrl, null, null);
                local = true;
            } else {
                ttsSource = new NetTtsSource(serverUrl, activity,
                        synthInfo.mBgMusicUrl, null, null);
                ((NetTtsSource) ttsSource).setSegments(segments);
                SynthPlayer player = new SynthPlayer(activity);
                player.setSynthInfo(synthInfo);
                ((NetTtsSource) ttsSource).setEngine(player);
            }
            // Both sources are compared with the service's current one, so a tap on a different
            // row is not treated as a stop.
            PlaybackState state = playerService.getPlayState();
            MediaSource playing = playerService.getCurrentSource();
            // 正在等待播放该音频
            if (ttsSource.isSameSource(playing) && currentMusic != null && currentMusic.isSameSource(playing)
                    && (state == PlaybackState.OPENING || state == PlaybackState.PREPARE || state == PlaybackState.PLAYING)) {
                playerService.stop();
            } else {
                //播放音频前先缓存
                if (local == false) {
                    // A stale ".tmp" from an earlier interrupted stream is deleted. The source is
                    // tagged with the temp path, and the stream-end broadcast renames that file to
                    // the cache path.
                    tempAudioPath = cache;
                    tempAudioDownloadPath = tempAudioPath + ".tmp";// 同时设置音频缓冲路径
                    File file = new File(tempAudioDownloadPath);
                    if (file.exists()) {
                        file.delete();
                    }
                    ttsSource.setTag(tempAudioDownloadPath);
                }
                currentMusic = ttsSource;
                playerService.play(currentMusic);
                return true;
            }
        }
        return false;
    }

    /**
     * Looks up the server for the anchor, loading the table from cache if it is missing. A blank
     * anchor or no entry falls back to the "synth.url" system property, or else to the default URL
     * resource.
     */
    private String resolveServerUrl(String anchor) {
        String url = null;
        if (StringUtil.isNotBlank(anchor)) {
            if (serverConfig == null || serverConfig.size() <= 0) {
                serverConfig = CacheManager.getAppSynthServer();
            }
            if (serverConfig != null && serverConfig.size() > 0) {
                url = serverConfig.getServer(anchor);
            }
        }
        // Any lookup that yields blank, including a blank anchor, falls back.
        if (StringUtil.isBlank(url)) {
            url = System.getProperty("synth.url", activity.getString(R.string.default_synth_serverurl));
        }
        return url;
    }

    /**
     * 请求合成服务器配置
     */
    private void requestSynthServer(String anchor) {
        // A new request replaces any pending one. The loading dialog uses result code 3, which
        // onCancel does not map to a request cancel.
        cancelSynthServerRequest();
        synthServerRequest = new ServerConfigRequest(this, anchor);
        synthServerRequest.start(activity);
        showLoadingDialog(-1, true, 3);
    }

    private void cancelSynthServerRequest() {
        if (synthServerRequest != null) {
            synthServerRequest.cancelRequest();
            synthServerRequest = null;
        }
    }

    /**
     * Returns false until a price is known. Watermark type "0" never shows it and "3" always does.
     * "1" shows it only for free videos and "2" only for paid ones.
     */
    private boolean isWatermarkShown() {
        // 判断是否显示水印
        boolean watermarkShown = false;
        if (priceResult != null && template != null) {
            if (!"0".equals(template.watermark_type)) {
                if ("3".equals(template.watermark_type)) {
                    watermarkShown = true;
                } else if (priceResult.isFree() && "1".equals(template.watermark_type)) {
                    // 1：免费显示带水印
                    watermarkShown = true;
                } else if (!priceResult.isFree() && "2".equals(template.watermark_type)) {
                    // 2：收费显示带水印
                    watermarkShown = true;
                }
            }
        }
        return watermarkShown;
    }

    /**
     * Opens a full-screen zoom of a material's reference image over the root layout. The zoom view
     * is inflated once, added to rootLayout as a black, hidden, full-size layer, and then reused.
     * The tapped view's stored uri tag is passed as the start image.
     */
    @Override
    public void onItemClick(Material model, SimpleDraweeView image) {
        if (model != null && StringUtil.isNotBlank(model.edit_ref) && image != null) {
            if (previewHelper == null) {
                previewHelper = new VideoPreviewHelper();
            }
            if (zoomImageView == null) {
                zoomImageView = (SimpleDraweeView) LayoutInflater.from(UVoiceApplication.getInstance()).inflate(R.layout.zoom_image_view, null);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                rootLayout.addView(zoomImageView, lp);
                zoomImageView.setBackgroundColor(Color.BLACK);
                zoomImageView.setVisibility(View.GONE);
            }
            Uri uri = (Uri) image.getTag(R.id.ic__uri);
            String path = null;
            if (uri != null) {
                path = uri.toString();
            }
            previewHelper.zoomIn(rootLayout, image, zoomImageView, path, model.edit_ref);
        }
    }

    /**
     * The picker result becomes the source image, and the edited file becomes the replacement used
     * in synthesis. Clearing replaced_img makes the new local file take effect.
     */
    @Override
    public void onImageReady(Bitmap bitmap, String path, String decrdp) {
        if (editImage != null) {
            editImage.mSrcImgPath = path;//设置原图
            editImage.mDesImgPath = decrdp;//设置目的图
            editImage.replaced_img = null;
            if (adapter != null) {
                refreshMaterialItem(editingPosition);
            }
        }
    }

    /**
     * XRecyclerView positions include its header rows, so the header count is added. For example,
     * with 1 header, material 2 is adapter item 3. Negative positions, such as -1 before any edit,
     * are skipped.
     */
    private void refreshMaterialItem(int position) {
        if (adapter != null && position >= 0) {
            adapter.notifyItemChanged(materialListView.getHeadersCount() + position);
        }
    }

    /**
     * Back first closes an open zoom preview. If any material was edited, it asks before
     * finishing, and confirming also pauses the music service. With nothing edited, the base page
     * handles back.
     */
    @Override
    protected boolean handleBackKey() {
        boolean shouldReturn = false;
        if (closeZoomPreview()) {
            shouldReturn = true;
        } else {
            HashMap<String, String> params = new HashMap<String, String>();
            appendStatParams(params);
            SunflowerHelper.logEvent(activity, "0602007_01", params);//点击video合成返回按钮
            if (videoConfig != null && countModifiedMaterials(videoConfig.materials) > 0) {
                ConfirmDialog dialog = new ConfirmDialog(activity, "确认退出编辑？", "", "确认", "暂不退出", false);
                dialog.setListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirmed() {
                        HashMap<String, String> params = new HashMap<String, String>();
                        appendStatParams(params);
                        SunflowerHelper.logEvent(activity, "0602008_01", params);//点击提示框确定按钮
                        activity.finish();
                        pauseMusicService();
                    }

                    @Override
                    public void onCancelled() {
                    }
                });
                dialog.show();
                shouldReturn = true;
            } else {
                shouldReturn = super.handleBackKey();
            }
        }
        return shouldReturn;
    }

    /**
     * Counts text materials whose hasModify is true, and image materials with a non-blank
     * replacement file. A null or empty list gives 0.
     */
    public static int countModifiedMaterials(List<Material> materials) {
        int modify = 0;
        if (materials != null && !materials.isEmpty()) {
            int count = materials.size();
            for (int i = 0; i < count; i++) {
                Material material = materials.get(i);
                if (material instanceof TextMaterial) {
                    if (((TextMaterial) material).hasModify()) {
                        modify++;
                    }
                } else if (material instanceof ImageMaterial) {
                    if (StringUtil.isNotBlank(((ImageMaterial) material).mDesImgPath)) {
                        modify++;
                    }
                }
            }
        }
        return modify;
    }

    /**
     * Zooms out and returns true only when the preview helper reports state 0. Otherwise it
     * returns false, so the back key falls through.
     */
    public boolean closeZoomPreview() {
        boolean shouldReturn = false;
        if (previewHelper != null) {
            int state = previewHelper.getState();
            if (state == 0) {
                previewHelper.zoomOut();
                shouldReturn = true;
            }
        }
        return shouldReturn;
    }

    /**
     * 更新合成进度
     */
    @Override
    public void onSynthProgress(int progress) {
        // Progress may arrive after the dialog was dismissed and cleared, so it is ignored then.
        if (synthProgressDialog != null) {
            synthProgressDialog.updateProgress(progress);
        }
    }

    /**
     * Closes the progress dialog without the cancel prompt and reports the failure. The edits are
     * kept, so the user can try again.
     */
    @Override
    public void onSynthFailed() {
        dismissSynthProgress();
        showToast("合成失败");
    }

    /**
     * Reuses the download look of the create button for the preparation step.
     */
    @Override
    public void onFontDownloadStart() {
        setCreateButtonDownloading(true);
    }

    @Override
    public void onFontDownloadProgress(long progress, long max) {
        // Preparation fills only the lower half of the bar. For example, 40 of 100 gives (int)(100
        // * 40 / 100) / 2 = 20%, and the package download then continues from 50%.
        progressBar.setProgress((int) (100 * progress / max) / 2);
        createButton.setTextColor(activity.getResources().getColor(R.color.highlight_client_color));
        createButton.setText(String.format(activity.getString(R.string.videotmp_download_progress),
                (int) (100 * progress / max) / 2) + "%");
    }

    /**
     * Resets the button so the user can tap create again after the failed preparation step.
     */
    @Override
    public void onUploadFailed() {
        setCreateButtonDownloading(false);
        showToast("ttf文件下载失败");
    }

    /**
     * Registers with LocalBroadcastManager, so only in-process broadcasts from the player service
     * and the configuration-change action are received.
     */
    private void registerPlayerReceiver() {
        playerReceiver = new PlayerStateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.iflytek.somusicbeta.playstatechanged");
        filter.addAction("com.iflytek.somusicbeta.playbackcomplete");
        filter.addAction("com.iflytek.somusicbeta.playbackerror");
        filter.addAction("com.iflytek.somusicbeta.volchenged");
        filter.addAction("com.iflytek.somusicbeta.buffering");
        filter.addAction("com.iflytek.somusicbeta.playbackprepare");
        filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        filter.addAction("com.iflytek.woting.phone");
        filter.addAction("com.iflytek.somusicbeta.streamdata_end");
        filter.addAction("com.iflytek.somusicbeta.streamdata_playingindex");
        filter.addAction("com.iflytek.somusicbeta.forcemusiccomplete");
        LocalBroadcastManager.getInstance(activity).registerReceiver(playerReceiver, filter);
    }

    private void unregisterPlayerReceiver() {
        if (playerReceiver != null) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(playerReceiver);
        }
    }

    /**
     * Removes the player from the adapter and redraws the current row, so its playing indicator is
     * cleared.
     */
    private void clearPlayingState() {
        if (adapter != null) {
            adapter.setPlayer((MediaSource) null);
            refreshMaterialItem(editingPosition);
        }
    }

    private void refreshPlayingItem() {
        if (adapter != null) {
            refreshMaterialItem(editingPosition);
        }
    }

    /**
     * Clears the row's playing state like clearPlayingState, then shows the playback error toast.
     */
    private void onPlaybackError() {
        if (adapter != null) {
            adapter.setPlayer((MediaSource) null);
            refreshMaterialItem(editingPosition);
        }
        ToastUtil.showToast(activity, activity.getString(R.string.playback_error));
    }

    /**
     * Cancels this page's package download, drops the receiver and releases the synthesizer. The
     * field is nulled so dismiss listeners no longer act on it.
     */
    @Override
    public void onDestroyed() {
        super.onDestroyed();
        cancelMaterialDownload();
        unregisterPlayerReceiver();
        if (synthesizer != null) {
            synthesizer.release();
            synthesizer = null;
        }
    }

    /**
     * Reacts to the player service's broadcasts only while its current source is the same object
     * as currentMusic. Any broadcast about another source clears this page's playing state.
     */
    private class PlayerStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            PlayerService playerService = PlayerHelper.getService();
            if (action == null || playerService == null) {
                return;
            }
            MediaSource source = playerService.getCurrentSource();
            if (currentMusic != null && source != null && source == currentMusic) {
                if ("com.iflytek.somusicbeta.playstatechanged".equals(action)) {
                    String state = intent.getStringExtra("playstate");
                    // Converts the playstate string to a PlaybackState. Only PLAYING triggers a
                    // row redraw, and all other states leave the row as it is.
                    PlaybackState st = Enum.valueOf(PlaybackState.class, state);
                    if (st == null) {
                        clearPlayingState();
                    } else {
                        switch (st) {
                            case PLAYING:
                                refreshPlayingItem();
                                break;

                            default:

                                break;
                        }
                    }
                } else if ("com.iflytek.somusicbeta.buffering".equals(action)) {

                } else if ("com.iflytek.somusicbeta.playbackcomplete".equals(action)) {
                    clearPlayingState();
                } else if ("com.iflytek.somusicbeta.forcemusiccomplete".equals(action)) {

                } else if ("com.iflytek.somusicbeta.playbackerror".equals(action)) {
                    onPlaybackError();
                } else if ("com.iflytek.somusicbeta.volchenged".equals(action)) {
                    intent.getIntExtra("volumevalue", 0);
                } else if ("com.iflytek.somusicbeta.playbackprepare".equals(action)) {

                } else if ("com.iflytek.woting.phone".equals(action)) {

                } else if ("com.iflytek.somusicbeta.streamdata_end".equals(action)) {
                    // 合成音频接收完毕，将缓冲文件转为缓存文件
                    if (tempAudioPath != null && tempAudioDownloadPath != null) {
                        // Deletes any old cache file and then renames the completed temp stream
                        // into place, so playSynthAudio can play it locally next time. The paths
                        // are cleared so a later broadcast does nothing.
                        File file = new File(tempAudioPath);
                        if (file.exists()) {
                            file.delete();
                        }
                        file = new File(tempAudioDownloadPath);
                        if (file.exists()) {
                            file.renameTo(new File(tempAudioPath));
                        }
                        tempAudioPath = null;
                        tempAudioDownloadPath = null;
                    }
                }
            } else {
                // Another source took over the player, so this page's row must stop showing as
                // playing.
                clearPlayingState();
            }
        }
    }

    /**
     * Gives the synthesizer the template video's duration once the player is ready. This covers
     * the case where loadTemplateConfig ran before the player was prepared.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        super.onPrepared(mp);
        if (synthesizer != null) {
            synthesizer.setDuration(getDuration());
        }
    }
}
