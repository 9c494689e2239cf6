/*
 * Shows one video template: it plays the preview video, lists the template's text and image
 * materials for editing, previews edited text as synthesized speech, and leads the user through
 * text audit, login, image upload and pricing to video creation. Data arrives first from a cache
 * on a background thread and then from the network, and both paths reach the UI through uiHandler
 * messages 1501 and 1502. Each network request lives in a field, and onResponse routes a response
 * by comparing its request with those fields. Loading dialogs carry a result code (1 detail, 2
 * synth server, 3 audit or upload, 4 price, 5 order) so onCancel knows which work to stop. A local
 * broadcast receiver follows the shared PlayerService and updates only the row whose synthesized
 * audio this page started.
 */
package com.iflytek.uvoice.create.video;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.addubbing.R;
import com.iflytek.common.system.AppPathManager;
import com.iflytek.controlview.DensityUtils;
import com.iflytek.common.util.Md5Util;
import com.iflytek.common.util.NumberFormatter;
import com.iflytek.common.util.ScreenUtil;
import com.iflytek.common.util.StringUtil;
import com.iflytek.common.util.ToastUtil;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.commonbizhelper.image.VideoPreviewHelper;
import com.iflytek.controlview.dialog.ConfirmDialog;
import com.iflytek.controlview.dialog.LoadingDialog;
import com.iflytek.domain.bean.ImageMaterial;
import com.iflytek.domain.bean.Material;
import com.iflytek.domain.bean.SynthInfo;
import com.iflytek.domain.bean.Tag;
import com.iflytek.domain.bean.TextMaterial;
import com.iflytek.domain.bean.VideoTemplate;
import com.iflytek.domain.user.UserManager;
import com.iflytek.musicplayer.LocalTtsSource;
import com.iflytek.musicplayer.MediaSource;
import com.iflytek.musicplayer.NetTtsSource;
import com.iflytek.musicplayer.MediaPlayerWrapper.PlaybackState;
import com.iflytek.musicplayer.PlayerService;
import com.iflytek.musicplayer.TtsSegment;
import com.iflytek.musicplayer.TtsSource;
import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.iflytek.uvoice.UVoiceApplication;
import com.iflytek.uvoice.helper.AuditHelper;
import com.iflytek.uvoice.helper.CacheManager;
import com.iflytek.uvoice.helper.ImageMaterialUploader;
import com.iflytek.uvoice.helper.ImageProcessHelper;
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
import com.iflytek.uvoice.res.AbstractVideoPlayer;
import com.iflytek.uvoice.res.HometabActivity;
import com.iflytek.uvoice.res.advancedsetup.CreateWorkPresenter;
import com.iflytek.uvoice.share.ShareDialog;
import com.iflytek.uvoice.user.MatrixLoginActivity;
import com.iflytek.uvoice.user.MatrixMyWorksActivity;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Screen logic for a template detail page. It receives callbacks from the material adapter, image
 * picking and cropping, image upload, text audit and HTTP requests, and keeps its progress in
 * fields that those callbacks share.
 */
public class VideoTemplateDetailPage extends AbstractVideoPlayer implements
        RequestListener, VideoCreateAdapter.VideoItemListener, ImageEditHelper.ImageEditListener,
        ImageMaterialUploader.ImageUploadListener, ImageProcessHelper.ImageProcessListener,
        AuditHelper.CommAuditListener {
    private XRecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private View dividerLine;
    private TextView createButton;
    private VideoTemplateRequest detailRequest;

    private Tag tag;
    private VideoTemplate template;
    private Video_template_detailResult templateDetail;
    private VideoCreateAdapter adapter;

    private ImageProcessHelper imageReplacer; //裁剪图片
    private ImageMaterial selectedImage; //图片
    /**
     * When false, requestTemplateDetail sends nothing, so the page shows only the template passed
     * in and any cached detail.
     */
    private boolean autoLoad = true;
    private PlaybackReceiver playReceiver;
    private SynthInfo synthInfo;

    private RelativeLayout container;

    /**
     * The constructor only stores its arguments. Views and data are set up later in createView and
     * onDelayedInit, which run through the base class.
     */
    public VideoTemplateDetailPage(AnimationActivity activity, Tag tag,
                                   VideoTemplate template, RelativeLayout container, boolean autoLoad) {
        super(activity);
        this.tag = tag;
        this.template = template;
        this.container = container;
        this.autoLoad = autoLoad;

    }

    /**
     * Registers for the player broadcasts through LocalBroadcastManager, so only broadcasts sent
     * inside this process arrive. It is called from onViewAttached and paired with
     * unregisterPlaybackReceiver in onDestroyed.
     */
    private void registerPlaybackReceiver() {
        playReceiver = new PlaybackReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.iflytek.somusicbeta.playstatechanged");
        filter.addAction("com.iflytek.somusicbeta.playbackcomplete");
        filter.addAction("com.iflytek.somusicbeta.playbackerror");
        filter.addAction("com.iflytek.somusicbeta.volchenged");
        filter.addAction("com.iflytek.somusicbeta.buffering");

        filter.addAction("com.iflytek.somusicbeta.playbackprepare");
        filter.addAction("android.intent.action.CONFIGURATION_CHANGED");
        filter.addAction("com.iflytek.woting.phone");

        filter.addAction("com.iflytek.somusicbeta.streamdata_end");
        filter.addAction("com.iflytek.somusicbeta.streamdata_playingindex");
        filter.addAction("com.iflytek.somusicbeta.forcemusiccomplete");
        LocalBroadcastManager.getInstance(activity).registerReceiver(playReceiver, filter);
    }

    /**
     * Unregisters the receiver registered by registerPlaybackReceiver, if there is one.
     */
    private void unregisterPlaybackReceiver() {
        if(null != playReceiver)
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(playReceiver);
    }

    @Override
    protected View createView() {
        LayoutInflater inflater = LayoutInflater.from(UVoiceApplication.getInstance());
        // The layout is inflated with the application context and no parent, so its root layout
        // params are not resolved against a container.
        View view = inflater.inflate(R.layout.videodetail_layout, null);

        initViews(inflater, view);

        //打点统计-视频页显示
        HashMap<String, String> args = new HashMap<String, String>();
        // Event "0603000_06" carries the category and template keys added by putTemplateStats.
        putTemplateStats(args);
        SunflowerHelper.logEvent(activity, "0603000_06", args);

        return view;
    }

    private void initViews(LayoutInflater inflater, View view) {
        createButton = (TextView)view.findViewById(R.id.create_btn);
        createButton.setOnClickListener(this);
        dividerLine = view.findViewById(R.id.line);

        recyclerView = (XRecyclerView)view.findViewById(R.id.listview);

        // Pull-to-refresh and load-more are turned off, so the list shows only the materials plus
        // one header from createHeaderView. That header is why refreshItem adds getHeadersCount to
        // each material index.
        layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.addHeaderView(createHeaderView(inflater));

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)dividerLine.getLayoutParams();
        // The divider starts one third of the screen width in, plus 11 dp. For example, on a 1080
        // px wide screen the margin is 360 px plus 11 dp converted to pixels.
        lp.leftMargin = ScreenUtil.getScreenWidth(activity)/3 + DensityUtils.dpToPx(11.0F, activity);
    }

    @Override
    protected void onViewAttached() {
        super.onViewAttached();
        // The receiver is registered here rather than in the constructor, so broadcasts are only
        // handled once the view exists.
        registerPlaybackReceiver();
    }
    /**
     * Set on every resume. onCreateClick reports the seconds since this moment as "dur", so time
     * spent paused before the last resume is not counted.
     */
    private long openTime;
    @Override
    public void onResumed() {
        super.onResumed();
        openTime = System.currentTimeMillis();
    }

    @Override
    public void onDestroyed() {
        super.onDestroyed();
        unregisterPlaybackReceiver();
    }

    @Override
    protected void onDelayedInit() {
        // Reading the cache off the UI thread keeps disk access away from the UI. The result is
        // left in templateDetail, and message 1501 continues on the UI thread, because views may
        // only be touched there.
        CacheManager.executeTask(new Runnable() {
            @Override
            public void run() {
                // 在后台线程读取缓存数据
                templateDetail = CacheManager.getVideoDetail(template.id);
                uiHandler.obtainMessage(1501).sendToTarget();
            }
        });
    }

    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);
        switch (msg.what) {
            // Cached data is shown first. If the template already has a video URL, the video
            // starts at once and the detail is refreshed without a dialog. Otherwise the refresh
            // shows a cancellable loading dialog with code 1.
            case 1501:
                // 从缓存中读取出来后，在界面线程显示此缓存数据
                if (templateDetail != null && templateDetail.template != null) {
                    // The cached template replaces the one passed to the constructor, so the title
                    // is refreshed to match its name.
                    template = templateDetail.template;
                    ((BaseTitleActivity) activity).refreshTitle();
                }

                if(template != null) {
                    setMaterials(template.materials);
                    showTemplateInfo();
                }

                if(hasVideoUrl()) {
                    playVideo(template.video_url);
                    requestTemplateDetail(false);
                } else {
                    requestTemplateDetail(true);
                }
                break;
            // Posted 100 ms after a fresh detail arrives, so the rebuilt material list is applied
            // after playVideo and showTemplateInfo have run.
            case 1502:
                if (template != null) {
                    setMaterials(template.materials);
                }
                break;
        }
    }

    private boolean hasVideoUrl() {
        return template != null && StringUtil.isNotBlank(template.video_url);
    }

    /**
     * Merges materials that share a non-blank source, working in place on the list, and moves the
     * dropped ones into template.mSameMaterials. The list is then given to the adapter: a new
     * adapter on the first call, setMaterials after that. The adapter is created even when the
     * list is null or empty.
     */
    private void setMaterials(List<Material> materials) {
        if (materials != null && !materials.isEmpty()) {
            // The merge list is cleared only when there are materials to scan. An empty input
            // leaves the previous mSameMaterials in place.
            if (template.mSameMaterials != null) {
                template.mSameMaterials.clear();
            }
            // For each material, only the first later one with the same source is handled per
            // pass, because of the break below.
            for (int i = 0; i < materials.size(); i++) {
                Material material = materials.get(i);
                if (StringUtil.isNotBlank(material.source)) {
                    for (int j = i+1; j < materials.size(); j++) {
                        Material tm = materials.get(j);
                        if (material.source.equals(tm.source)) {
                            if (template.mSameMaterials == null) {
                                template.mSameMaterials = new ArrayList<Material>();
                            }
                            // When the earlier material has type 3, it stays and the later one is
                            // dropped. Otherwise the earlier one is dropped and i is stepped back
                            // so the item that slides into its slot is scanned. Example: [A(source
                            // s, type 1), B(source s, type 3)] removes A and leaves [B], with
                            // mSameMaterials = [A]. [A(s, 3), B(s, 1)] leaves [A], with
                            // mSameMaterials = [B].
                            if (material.type == 3) {
                                template.mSameMaterials.add(tm);
                                materials.remove(tm);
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
        if (adapter == null) {
            adapter = new VideoCreateAdapter(activity, materials, this, false);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setMaterials(materials);
        }
    }

    /**
     * Fills the header's price, use count and cover. The create button and divider appear only
     * when the template has at least one material, and stay hidden when there is no template.
     */
    private void showTemplateInfo() {
        if(template != null) {
            if (StringUtil.isNotBlank(template.price_desc)) {
                priceView.setText(template.price_desc);
                // The pre-discount price is shown only when it differs from the current price
                // text, so an undiscounted template shows a single price.
                if (!template.price_desc.equals(template.price_desc_prediscount))
                    originalPriceView.setText(template.price_desc_prediscount);
            }

            // The use count is formatted by NumberFormatter and followed by a fixed suffix, for
            // example "%s次 使用" filled with the formatted used_times.
            useTimesView.setText(String.format("%s次 使用", NumberFormatter.formatLong(template.used_times)));

            if(template.materialsSize() > 0) {
                createButton.setVisibility(View.VISIBLE);
                dividerLine.setVisibility(View.VISIBLE);
            } else {
                createButton.setVisibility(View.GONE);
                dividerLine.setVisibility(View.GONE);
            }

            loadCoverImage(template.thumb_url);
        } else {
            createButton.setVisibility(View.GONE);
            dividerLine.setVisibility(View.GONE);
        }
    }

    @Override
    public CharSequence getTitle() {
        return template != null ? template.name : "";
    }

    /**
     * Any request already in flight is cancelled first, so at most one detail request exists.
     * refresh decides only whether the code-1 loading dialog is shown; the request is sent either
     * way.
     */
    private void requestTemplateDetail(boolean refresh) {
        if (template != null && autoLoad) {
            cancelDetailRequest();
            detailRequest = new VideoTemplateRequest(this, template.id);
            detailRequest.start(activity);
            if(refresh)
                showLoadingDialog(-1, true, 1);
        }
    }

    private void cancelDetailRequest() {
        if (detailRequest != null) {
            detailRequest.cancelRequest();
            detailRequest = null;
        }
    }

    /**
     * Error code 1 is the network-exception case and 2 the timeout case. Their toasts, and the
     * server-message toast, are shown only when no video URL is available yet. When cached content
     * is already playing, a failed refresh stays silent.
     */
    private void onTemplateDetailResult(Response response, int errorCode) {
        dismissLoadingDialog();
        if(errorCode == 1) {
            if(!hasVideoUrl())
                showToastById(R.string.network_exception_retry_later);
            return;
        } else if(errorCode == 2) {
            if(!hasVideoUrl())
                showToastById(R.string.network_timeout);
            return;
        }

        Video_template_detailResult result = (Video_template_detailResult) response;
        if (result.requestSuccess()) {
            if (result.template != null) {
                // A successful detail replaces the template, restarts the video, refreshes the
                // header and is written to the cache, so the next open can show it through message
                // 1501. The material list is rebuilt by the delayed message 1502.
                templateDetail = result;
                template = templateDetail.template;
                ((BaseTitleActivity) activity).refreshTitle();
                playVideo(template.video_url);
                showTemplateInfo();

                CacheManager.saveVideoDetail(templateDetail, template.id);
                uiHandler.sendEmptyMessageDelayed(1502, 100);
            }
        } else {
            if(!hasVideoUrl())
                showToast(result.getMessage());
        }
    }


    @Override
    public void onHostActivityResult(int requestCode, int resultCode, Intent data) {
        // Image pick and crop results go to the current ImageProcessHelper first. Request code 1
        // is the login screen opened by goToPaymentOrCreate, so a successful login resumes the
        // submit flow from the audit step.
        if (imageReplacer != null)
            imageReplacer.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 1 && resultCode == Activity.RESULT_OK)
            auditAndSubmitText();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Each case matches the code passed to showLoadingDialog when that dialog was opened. Code
        // 3 covers both the audit and the image upload, and it also stops prices, because
        // onAllUploaded may request prices while that same dialog stays open. Codes 2 and 5 fall
        // to default and cancel nothing.
        LoadingDialog mLoadingDialog = (LoadingDialog) dialog;
        int resultCode = mLoadingDialog.getResultCode();
        switch (resultCode) {
            case 1:
                cancelDetailRequest();
                break;
            case 3:
                if (textAuditor != null) {
                    textAuditor.cancel();
                }
                if (materialChecker != null) {
                    materialChecker.cancel();
                    materialChecker = null;
                }
                cancelPriceRequest();
                break;
            case 4:
                cancelPriceRequest();
                break;
            default:
                break;
        }
    }

    @Override
    public void onTimeout(LoadingDialog dialog, int httpId) {
        super.onTimeout(dialog, httpId);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if(v == createButton) {
            onCreateClick();
        }
    }

    @Override
    public void onShareClick() {
        if (template != null) {
            ShareDialog dialog = new ShareDialog(activity, template.thumb_url, template.name, template.description,
                            template.id, template.video_url, 6, 6);
            dialog.show();

            HashMap<String, String> args = new HashMap<String, String>();
            putTemplateStats(args);
            SunflowerHelper.logEvent(activity, "0603002_01", args);
        }
    }

    @Override
    public void onPlayerMissing() {
        requestTemplateDetail(true);
    }

    @Override
    public void onPlayStarted() {
        super.onPlayStarted();
        //视频播放的打点统计
        HashMap<String, String> args = new HashMap<String, String>();
        putTemplateStats(args);
        SunflowerHelper.logEvent(activity, "0603001_03", args);
    }

    @Override
    public void onPlayPaused() {
        super.onPlayPaused();
        //停止播放
        HashMap<String, String> args = new HashMap<String, String>();
        putTemplateStats(args);
        SunflowerHelper.logEvent(activity, "0603001_04", args);
    }

    /**
     * Adds "c_n" (the tag name), "vd_tp_n" and "vd_tp_id" (the template name and id) to the map,
     * skipping any part that is null. A null map is ignored.
     */
    private void putTemplateStats(HashMap<String, String> args) {
        if(null != args){
            if(tag != null){
                args.put("c_n", tag.getTagName());
            }
            if(template != null){
                args.put("vd_tp_n", template.name);
                args.put("vd_tp_id", template.id);
            }
        }
    }


    @Override
    public void onResponse(Response response, int errorCode) {
        if (response != null) {
            if (response.getHttpRequest() == detailRequest) {
                onTemplateDetailResult(response, errorCode);
            } else if (response.getHttpRequest() == synthServerRequest) {
                onSynthServerResult(response, errorCode);
            } else if (response.getHttpRequest() == priceRequest) {
                onPriceResult((Video_price_listResult) response, errorCode);
            }
        }
    }

    @Override
    public void onImageReplace(ImageMaterial material, int position) {
        if (material != null) {
            selectedImage = material;
            // The material and its row are remembered, because onImageReady only receives paths
            // and writes them into selectedImage.
            selectedPosition = position;

            imageReplacer = new ImageProcessHelper(this);
            String destImgPath = buildImageDestPath(material);
            imageReplacer.pickImage(activity, material.width, material.height,
                    destImgPath);
        }
    }

    /**
     * The file name is the MD5 of source, edit_ref and the current time, so every pick or edit
     * writes a new JPEG in the crop folder and never overwrites an earlier result.
     */
    private String buildImageDestPath(Material material) {
        return AppPathManager.getInstance().getCropImgDir() + Md5Util.md5(material.source + material.edit_ref + System.currentTimeMillis())
                + ".jpg";
    }

    @Override
    public void onImageEdit(ImageMaterial material, int position) {
        // Editing is offered only for an image that was already replaced. The editor starts from
        // mSrcImgPath, the picked original, rather than from the earlier crop.
        if (material != null && StringUtil.isNotBlank(material.mDesImgPath)) {
            selectedImage = material;
            selectedPosition = position;

            imageReplacer = new ImageProcessHelper(this);
            String destImgPath = buildImageDestPath(material);
            imageReplacer.editImage(activity, material.width, material.height,
                    material.mSrcImgPath, destImgPath);
        }
    }

    @Override
    public void onImageDelete(ImageMaterial material, int position) {
        if (material != null && StringUtil.isNotBlank(material.mDesImgPath)) {
            // Clearing both fields puts the material back to its unreplaced state, so
            // countModifiedMaterials and the upload no longer see it.
            material.mDesImgPath = null;
            material.replaced_img = null;
            if (adapter != null) {
                refreshItem(position);
            }
        }
    }

    @Override
    public void onTextClick(TextMaterial material, int position) {
        if (material == null || template == null)
            return;

        // The replacement text is cleaned of characters matched by cleanText. If nothing is left,
        // the rewrite in destinate is dropped too, and the row is redrawn only when the cleaning
        // changed the text.
        if (StringUtil.isNotBlank(material.mDesReplaceable)) {
            String text = material.mDesReplaceable;
            material.mDesReplaceable = cleanText(material.mDesReplaceable);
            material.destinate = cleanText(material.destinate);
            if (StringUtil.isBlank(material.mDesReplaceable)) {
                material.destinate = null;
            }
            if (material.mDesReplaceable != null && !material.mDesReplaceable.equals(text)) {
                refreshItem(position);
            }
        }

        // cleanText trims its result, so text it cleaned to blank is already empty and passes this
        // check. Only a value that is blank but not empty, which the block above did not clean,
        // gets the empty-text toast.
        if (material.mDesReplaceable != null && StringUtil.isBlank(material.mDesReplaceable)) {
            if (material.mDesReplaceable.length() > 0) {
                showToastById(R.string.video_create_emptytext_tip);
                return;
            }
        }

        resetLoadingState();

        // The previous row is kept so it can be redrawn without its playing mark once the new row
        // starts.
        previousPosition = selectedPosition;
        selectedPosition = position;

        synthInfo = new SynthInfo();
        synthInfo.speaker_no = template.speaker_no;
        // The rewritten text is spoken when there is one, otherwise the template's original text.
        // Rate and volume are fixed at "0".
        synthInfo.speaking_text = StringUtil.isNotBlank(material.destinate) ? material.destinate : material.original;
        synthInfo.speaking_rate = "0";
        synthInfo.speaking_volumn = "0";

        // The synth server list is loaded from the cache only when none is held yet. With no list
        // at all it is fetched from the server, and onSynthServerResult resumes playback using the
        // synthInfo and selectedPosition saved here.
        if (synthServerConfig == null || synthServerConfig.size() <= 0) {
            synthServerConfig = CacheManager.getAppSynthServer();
        }

        if (synthServerConfig != null && synthServerConfig.size() > 0) {
            if(startSynthPlayback(synthInfo)) {
                adapter.setPlayingPosition(position);
                adapter.setPlayer(musicPlayer);
                refreshItem(previousPosition);
                refreshItem(selectedPosition);
            }
        } else {
            requestSynthServer(null);
        }
    }

    /**
     * synthServerConfig maps a speaker to a synth server URL. musicPlayer is the source this page
     * last handed to the player. audioPath and audioTmpPath track the cache file and its temporary
     * twin while network synthesis streams.
     */
    private App_cfg_synth_serverResult synthServerConfig;
    private MediaSource musicPlayer;
    private ServerConfigRequest synthServerRequest;
    private String audioPath, audioTmpPath;

    /**
     * Deletes every match of the pattern and trims the rest. Null or blank input returns an empty
     * string, never null.
     */
    public static String cleanText(String text) {
        String dt = "";
        if (StringUtil.isNotBlank(text)) {
            Pattern p = Pattern
                    .compile("[^[\\u4E00-\\u9FA5][\\uF900-\\uFA2D][a-zA-Z0-9].,\\-_，。！？《》（）]");
            Matcher m = p.matcher(text);
            dt = m.replaceAll("");
            dt = dt.trim();
        }

        return dt;
    }

    @Override
    public void onItemClick(Material mMaterial, SimpleDraweeView draweeView) {
        // Only materials with a non-blank edit_ref can be zoomed.
        if (mMaterial != null
                && StringUtil.isNotBlank(mMaterial.edit_ref) && draweeView != null) {
            if (zoomHelper == null) {
                zoomHelper = new VideoPreviewHelper();
            }
            // The full-screen zoom view is created once, added to the container with MATCH_PARENT
            // in both directions (-1), given a black background and hidden. VideoPreviewHelper
            // shows it when zooming in.
            if (zoomImageView == null) {
                zoomImageView = (SimpleDraweeView)LayoutInflater.from(UVoiceApplication.getInstance()).inflate(R.layout.zoom_image_view, null);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(-1 , -1);

                container.addView(zoomImageView, lp);
                zoomImageView.setBackgroundColor(0xff000000);
                zoomImageView.setVisibility(View.GONE);
            }

            // The image URI is read from the drawee view's tag under R.id.ic__uri. When no URI is
            // stored, null is passed on as the file path.
            Uri uri = (Uri)draweeView.getTag(R.id.ic__uri);
            String filePath = uri != null ? uri.toString() : null;
            zoomHelper.zoomIn(container, draweeView, zoomImageView, filePath, mMaterial.edit_ref);
        }
    }

    /**
     * Zooms out only when the helper reports state 0 and returns true, which lets handleBackKey
     * use the back press to close the preview.
     */
    public boolean closeZoomPreview(){
        if(zoomHelper != null && zoomHelper.getState() == 0){
            zoomHelper.zoomOut();
            return true;
        }
        return false;
    }

    /**
     * Returns true only when new playback was started. It returns false when there is no
     * PlayerService, and when a tap on the text already opening, preparing or playing stops it
     * instead, so a second tap works as stop.
     */
    private boolean startSynthPlayback(SynthInfo synthInfo) {
        String name = getSynthServerUrl(synthInfo.speaker_no);
        boolean startPreview = false;

        PlayerService player = PlayerHelper.getService();
        if (player != null) {
            boolean readLocal = false;
            // The cache path is built from text, speaker and rate, so identical requests share one
            // file. A non-empty file there is played locally and no synthesis request is made.
            String path = CreateWorkPresenter.buildCachePath(synthInfo.speaking_text, synthInfo.speaker_no, synthInfo.speaking_rate);
            File file = new File(path);
            ArrayList<TtsSegment> segments = new ArrayList<TtsSegment>();
            TtsSegment segment = new TtsSegment();
            segment.text = synthInfo.speaking_text;
            segments.add(segment);
            TtsSource source;
            if (file.exists() && file.length() > 0) {
                readLocal = true;
                source = new LocalTtsSource(path, activity, synthInfo.mBgMusicUrl, null, null);
            } else {
                // Network synthesis gets a single segment holding the whole text, and a
                // SynthPlayer carrying the SynthInfo.
                source = new NetTtsSource(name, activity, synthInfo.mBgMusicUrl, null, null);
                ((NetTtsSource) source).setSegments(segments);
                SynthPlayer synthEngine = new SynthPlayer(activity);
                synthEngine.setSynthInfo(synthInfo);
                ((NetTtsSource) source).setEngine(synthEngine);
            }

            PlaybackState playbackState = player.getPlayState();
            MediaSource currPlayer = player.getCurrentSource();
            if (source.isSameSource(currPlayer) && musicPlayer != null
                    && musicPlayer.isSameSource(currPlayer)
                    && (playbackState == PlaybackState.OPENING
                    || playbackState == PlaybackState.PREPARE || playbackState == PlaybackState.PLAYING)) {
                player.stop();
            } else {
                // For a network source, a stale .tmp file is deleted and the temporary path is set
                // as the source tag. When the stream-end broadcast arrives, the receiver renames
                // that file to audioPath, so the next tap on the same text plays from cache.
                if (!readLocal) {
                    audioPath = path;
                    audioTmpPath = path + ".tmp";
                    File fileTmp = new File(audioTmpPath);
                    if (fileTmp.exists())
                        fileTmp.delete();
                    source.setTag(audioTmpPath);
                }
                musicPlayer = source;
                player.play(musicPlayer);
                startPreview = true;
            }
        }

        return startPreview;
    }

    /**
     * Looks up the server for the speaker, reading the cached list if none is loaded yet. When the
     * speaker is blank or has no server, it uses the system property "synth.url", and failing that
     * the default_synth_serverurl string resource.
     */
    private String getSynthServerUrl(String speaker) {
        String url = null;
        if (StringUtil.isNotBlank(speaker)) {
            if (synthServerConfig == null || synthServerConfig.size() <= 0) {
                synthServerConfig = CacheManager.getAppSynthServer();
            }
            if (synthServerConfig != null && synthServerConfig.size() > 0) {
                url = synthServerConfig.getServer(speaker);
            }
        }
        return StringUtil.isBlank(url) ? System.getProperty("synth.url", activity.getString(R.string.default_synth_serverurl))
                : url;
    }

    /**
     * Passing null as the url leaves the address choice to ServerConfigRequest. The code-2 dialog
     * can be cancelled, but onCancel does not stop this request.
     */
    private void requestSynthServer(String url) {
        cancelSynthServerRequest();
        synthServerRequest = new ServerConfigRequest(this, url);
        synthServerRequest.start(activity);
        showLoadingDialog(-1, true, 2);
    }

    private void cancelSynthServerRequest() {
        if (synthServerRequest != null) {
            synthServerRequest.cancelRequest();
            synthServerRequest = null;
        }
    }

    /**
     * A successful result is cached and kept, and then the preview saved by onTextClick is retried
     * at once, so the user does not need to tap again.
     */
    private void onSynthServerResult(Response response, int errorCode) {
        dismissLoadingDialog();
        cancelSynthServerRequest();
        if(errorCode == 1) {
            showToastById(R.string.network_exception_retry_later);
            return;
        } else if(errorCode == 2) {
            showToastById(R.string.network_timeout);
            return;
        }

        App_cfg_synth_serverResult result = (App_cfg_synth_serverResult) response;
        if (result.requestSuccess()) {
            CacheManager.saveAppSynthServer(result);
            synthServerConfig = result;
            if (startSynthPlayback(synthInfo)) {
                adapter.setPlayingPosition(selectedPosition);
                adapter.setPlayer(musicPlayer);
                refreshItem(previousPosition);
                refreshItem(selectedPosition);
            }
        } else {
            showToast(result.getMessage());
        }
    }

    /**
     * Removing the player from the adapter redraws the selected row as not playing.
     */
    private void clearPlayingState() {
        if(adapter != null) {
            adapter.setPlayer((MediaSource)null);
            refreshItem(selectedPosition);
        }
    }

    private void onPlaybackPlaying() {
        if(adapter != null) {
            refreshItem(selectedPosition);
        }
    }

    private void onPlaybackError() {
        if (adapter != null) {
            adapter.setPlayer((MediaSource) null);
            refreshItem(selectedPosition);
        }
        ToastUtil.showToast(activity, activity.getString(R.string.playback_error));
    }

    /**
     * Material indexes are shifted by the header count to get adapter positions; with h headers,
     * material 2 is item h + 2. The initial -1 and any other negative index are ignored.
     */
    private void refreshItem(int position) {
        if(adapter != null && position >= 0) {
            adapter.notifyItemChanged(recyclerView.getHeadersCount() + position);
        }
    }

    @Override
    public void onImageReady(Bitmap bitmap, String srcPath, String dstPath) {
        // Stores both the picked original and the cropped result on the material chosen in
        // onImageReplace or onImageEdit, clears replaced_img and redraws that row.
        if (selectedImage != null) {
            selectedImage.mSrcImgPath = srcPath;
            selectedImage.mDesImgPath = dstPath;
            selectedImage.replaced_img = null;
            if (adapter != null)
                refreshItem(selectedPosition);
        }
    }

    /**
     * Back first closes an open zoom preview. Otherwise it logs event "0603004_01" and asks for
     * confirmation when any material was modified, so edits are not lost without warning.
     */
    @Override
    protected boolean handleBackKey() {
        if (closeZoomPreview())
            return true;

        HashMap<String,String> args = new HashMap<>();
        putTemplateStats(args);
        SunflowerHelper.logEvent(activity, "0603004_01", args);

        if(template != null && VideoCreatePage.countModifiedMaterials(template.materials) > 0) {
            ConfirmDialog dialog = new ConfirmDialog(activity, "确定退出编辑？", "", "确认", "暂不退出", false);
            dialog.setListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void onCancelled() {

                }

                @Override
                public void onConfirmed() {
                    //SunFlower视频创建确定退出打点
                    HashMap<String, String> args = new HashMap<>();
                    putTemplateStats(args);
                    SunflowerHelper.logEvent(activity, "0603005_01", args);
                    // The activity is finished before the music service is paused, and both happen
                    // only on confirm. Cancelling leaves the page open.
                    activity.finish();
                    pauseMusicService();
                }
            });
            dialog.show();
            return true;
        }

        return super.handleBackKey();
    }

    /**
     * Records whether the user was logged in when create was pressed. buildPreLoginStats reports
     * it as "has_pre_login" so flows that needed a login can be told apart.
     */
    private boolean hasPreLogin;
    private void onCreateClick() {
        // Text is cleaned before counting, so text made of removed characters only is no longer
        // counted as modified.
        resetTextMaterials(template.materials);
        int count = VideoCreatePage.countModifiedMaterials(template.materials);
        HashMap<String, String> args = new HashMap<>();
        putTemplateStats(args);
        args.put("dur", String.valueOf((System.currentTimeMillis() - openTime) / 1000));
        SunflowerHelper.logEvent(activity, "0603003_01", args);

        //统计创建前是否已经登录
        hasPreLogin = UserManager.getInstance().isLoggedIn();

        int videoSize = template != null ? template.materialsSize() : 0;
        // Nothing modified on a template with materials gives a toast. Only some modified asks for
        // confirmation first, for example 1 of 3 materials. All modified, or a template with no
        // materials, goes straight to the audit.
        if(count <= 0 && videoSize > 0) {
            showToastById(R.string.video_create_nomodify);
        } else if (count < videoSize) {
            ConfirmDialog dialog = new ConfirmDialog(activity, activity.getString(R.string.video_create_addparam), "", true);
            dialog.setListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void onCancelled() {

                }

                @Override
                public void onConfirmed() {
                    auditAndSubmitText();
                }
            });
            dialog.show();
        } else {
            auditAndSubmitText();
        }
    }

    /**
     * Does nothing until prices are loaded. A list with exactly one price whose real_amount is 0
     * skips the create screen and orders directly. Any other list opens VideoCreateActivity with
     * the template, tag, login flag and prices.
     */
    private void navigateToCreate() {
        if (priceList != null) {
            if (priceList.size() == 1 && priceList.videoPrices.get(0).real_amount == 0) {
                openSingleCreateDialog();
            } else {
                Intent intent = new Intent(activity, VideoCreateActivity.class);
                intent.putExtra("videotemplate", template);
                intent.putExtra("video_prog", tag);
                intent.putExtra("pre_login", hasPreLogin);
                intent.putExtra("priceresult", priceList);
                activity.startActivityWithAnim(intent);
            }

        }
    }

    /**
     * Uses the only price and worksId, which setOrderId stores. The code-5 dialog waits for the
     * order callbacks; cancelling it stops nothing, because onCancel has no case for 5.
     */
    private void openSingleCreateDialog() {
        ImageEditHelper mImageEditHelper = new ImageEditHelper(activity, template, priceList.videoPrices.get(0), false, null, -1, this);
        mImageEditHelper.createOrder(worksId);
        showLoadingDialog(-1, false, 5);
    }

    private String worksId;
    @Override
    public void setOrderId(String worksId) {
        this.worksId = worksId;
    }

    @Override
    public void onUploadComplete(String id, String result) {

    }

    /**
     * After an order is made, the home screen opens on the "mine" tab, then my works opens on top
     * of it with loc_video 1, and this page finishes.
     */
    @Override
    public void onPayOrderGenerated(Pay_order_genResult result) {
        Intent homeIntent = new Intent(activity, HometabActivity.class);
        homeIntent.putExtra("key_switch_tab_mine", true);
        activity.startActivity(homeIntent);
        Intent mineIntent = new Intent(activity, MatrixMyWorksActivity.class);
        mineIntent.putExtra("loc_video", 1);
        activity.startActivityWithAnim(mineIntent);
        activity.finish();

        //SunFlower 创建视频-跳转视频页
        HashMap<String, String> args = new HashMap<String, String>();
        putTemplateStats(args);
        SunflowerHelper.logEvent(activity, "0603006_08", args);
    }

    /**
     * Uploads are done. With prices already known it closes the dialog and moves on. Otherwise it
     * requests prices without a new dialog, so the code-3 dialog stays up until onPriceResult
     * dismisses it.
     */
    @Override
    public void onAllUploaded() {
        if (priceList != null && priceList.size() > 0) {
            dismissLoadingDialog();
            navigateToCreate();
        } else {
            requestPrices(false);
        }
    }

    /**
     * If the user is not logged in, the login screen is opened with request code 1;
     * onHostActivityResult restarts the audit and submit on RESULT_OK for that code.
     */
    private void goToPaymentOrCreate() {
        if (template == null)
            return;
        if (!UserManager.getInstance().isLoggedIn()) { // 未登录，请先登录
            Intent loginIntent = new Intent(activity, MatrixLoginActivity.class);
            loginIntent.putExtra("fromtype", 6);
            activity.startActivityWithAnim(loginIntent, 1,
                    R.anim.push_left_in, R.anim.push_right_out);
        } else {
            // A start result of false means no upload is under way, so the flow continues at once.
            // True means the flow waits behind a code-3 dialog for onAllUploaded or
            // onUploadFailed.
            materialChecker = new ImageMaterialUploader(template, this);
            if (!materialChecker.start(activity)) {
                if (priceList != null && priceList.size() > 0) {
                    navigateToCreate();
                } else {
                    requestPrices(true);
                }
            } else {
                showLoadingDialog(-1, true, 3);
            }
        }
    }

    /**
     * Joins every non-blank rewritten text, each followed by "@" (for example "abc@def@"), and
     * sends it for one audit. When no text was rewritten, the audit is skipped and the flow goes
     * straight on.
     */
    private void auditAndSubmitText() {
        if (textAuditor == null) {
            textAuditor = new AuditHelper(activity, this);
        }

        if (template != null) {
            List<Material> materials = template.materials;

            StringBuffer sb = new StringBuffer();
            if (materials != null && materials.size() > 0) {

                for (int i = 0; i < materials.size(); i++) {
                    Material material = materials.get(i);
                    if (material != null && material instanceof TextMaterial
                            && StringUtil.isNotBlank(((TextMaterial)material).destinate)) {
                        sb.append(((TextMaterial) material).destinate).append("@");
                    }
                }
            }
            String text = sb.toString();
            if(text.trim().isEmpty()) {
                goToPaymentOrCreate();
            } else {
                textAuditor.audit(text);
                showLoadingDialog(-1, true, 3);
            }
        }
    }

    // 去除文本改写中的非法字符
    private void resetTextMaterials(List<Material> materials) {
        // Works like the cleaning in onTextClick, but for every text material with a rewrite. The
        // redraw uses the loop index, so it assumes list index equals row index.
        if (materials != null && !materials.isEmpty()) {
            int size = materials.size();
            for (int i = 0 ; i < size; i++) {
                Material material = materials.get(i);
                if (material != null && material instanceof TextMaterial
                        && StringUtil.isNotBlank(((TextMaterial)material).destinate)) {
                    ((TextMaterial)material).destinate = cleanText(((TextMaterial)material).destinate);
                    String text = ((TextMaterial)material).mDesReplaceable;
                    ((TextMaterial)material).mDesReplaceable = cleanText(((TextMaterial)material).mDesReplaceable);
                    if (StringUtil.isBlank(((TextMaterial)material).mDesReplaceable)) {
                        ((TextMaterial)material).destinate = null;
                    }
                    if (text != null && !text.equals(((TextMaterial)material).mDesReplaceable)) {
                        refreshItem(i);
                    }
                }
            }
        }
    }

    /**
     * -1 means no row yet. refreshItem ignores negative values, so the first preview does not
     * redraw a missing previous row.
     */
    private int selectedPosition = -1;
    private int previousPosition = -1;
    private VideoPriceRequest priceRequest;
    /**
     * Kept once loaded, so later create presses skip the price request.
     */
    private Video_price_listResult priceList;
    private ImageMaterialUploader materialChecker;
    private AuditHelper textAuditor;

    /**
     * Cancels any earlier price request first. showDialog is false when a dialog from the upload
     * step is already showing.
     */
    private void requestPrices(boolean showDialog) {
        if(template != null) {
            cancelPriceRequest();
            priceRequest = new VideoPriceRequest(this, template.id);
            priceRequest.start(activity);
            if(showDialog)
                showLoadingDialog(-1, true, 4);
        }
    }

    private void cancelPriceRequest() {
        if(priceRequest != null) {
            priceRequest.cancelRequest();
            priceRequest = null;
        }
    }

    /**
     * A successful result is kept and the flow moves straight on to navigateToCreate.
     */
    private void onPriceResult(Video_price_listResult result, int errorCode) {
        dismissLoadingDialog();
        if(errorCode == 1) {
            showToastById(R.string.network_exception_retry_later);
            return;
        } else if(errorCode == 2) {
            showToastById(R.string.network_timeout);
            return;
        }

        if (result.requestSuccess()) {
            priceList = result;

            navigateToCreate();
        } else {
            showToast(result.getMessage());
        }
    }

    /**
     * Landscape hides the given video view and the create button; portrait shows both. The base
     * class is told after the local changes.
     */
    public void onConfigChanged(Configuration newConfig, View videoView) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            videoView.setVisibility(View.GONE);
            createButton.setVisibility(View.GONE);
        } else {
            videoView.setVisibility(View.VISIBLE);
            createButton.setVisibility(View.VISIBLE);
        }
        super.onConfigChanged(newConfig);
    }

    @Override
    public void onAuditResult(Response response, int errorCode) {
        dismissLoadingDialog();
        // Network errors and a failed audit call do not block creation; the flow continues to
        // login, upload and pricing. On success the result goes back to AuditHelper, and its
        // callback continues the same way for both values of passed.
        if(errorCode == 1 || errorCode == 2) {
            goToPaymentOrCreate();
            return;
        }

        CommAduitTextResult result = (CommAduitTextResult) response;
        if (result.requestSuccess()) {
            textAuditor.audit("", result,
                    new AuditHelper.CommAuditCallback() {
                        @Override
                        public void onResult(boolean passed) {
                            goToPaymentOrCreate();
                        }
                    });
        } else {
            goToPaymentOrCreate();
        }
    }

    @Override
    public void onUploadFailed() {
        dismissLoadingDialog();
    }

    /**
     * Closes the dialog and logs event "0604004_04" with the template keys and the pre-login flag.
     */
    @Override
    public void dismissLoading() {
        dismissLoadingDialog();
        HashMap<String, String> args = buildPreLoginStats();
        SunflowerHelper.logEvent(activity, "0604004_04", args);
    }

    public void onJ_Empty() {

    }

    private HashMap<String, String> buildPreLoginStats() {
        HashMap<String, String> args = new HashMap<String, String>();
        putTemplateStats(args);

        if (hasPreLogin) {
            args.put("has_pre_login", "1");
        } else {
            args.put("has_pre_login", "0");
        }

        return args;
    }

    private VideoPreviewHelper zoomHelper;
    private SimpleDraweeView zoomImageView;


    /**
     * Handles player broadcasts only while the player's current source is this page's musicPlayer,
     * compared by reference. Any broadcast while another source is current clears this page's
     * playing mark.
     */
    private class PlaybackReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            PlayerService player = PlayerHelper.getService();
            if (action == null || player == null)
                return;

            MediaSource curPlay = player.getCurrentSource();
            if(musicPlayer != null && curPlay != null && curPlay == musicPlayer) {
                if ("com.iflytek.somusicbeta.playstatechanged".equals(action)) {
                    // A row is redrawn only when the state is PLAYING; other states are ignored.
                    PlaybackState state = PlaybackState.valueOf(intent.getStringExtra("playstate"));
                    if(state == null) {
                        clearPlayingState();
                        return;
                    }
                    switch (state) {
                        case PLAYING:
                            onPlaybackPlaying();
                            break;
                        default:
                            break;
                    }
                } else if ("com.iflytek.somusicbeta.buffering".equals(action)) {
                } else if ("com.iflytek.somusicbeta.playbackcomplete".equals(action)) {
                    clearPlayingState();
                } else if ("com.iflytek.somusicbeta.forcemusiccomplete".equals(action)) {
                } else if ("com.iflytek.somusicbeta.playbackerror".equals(action)) {
                    onPlaybackError();
                } else if ("com.iflytek.somusicbeta.playbackprepare".equals(action)) {

                } else if ("com.iflytek.somusicbeta.volchenged".equals(action)) {
                    int volume = intent.getIntExtra("volumevalue", 0);
                } else if ("com.iflytek.woting.phone".equals(action)) {
                } else if ("com.iflytek.somusicbeta.streamdata_end".equals(action)) {
                    // When synthesis streaming ends, the finished .tmp file replaces any old cache
                    // file, and both paths are cleared so a second stream-end broadcast changes
                    // nothing.
                    if (audioPath != null && audioTmpPath != null) {
                        File fileTmp = new File(audioPath);
                        if (fileTmp.exists())
                            fileTmp.delete();
                        fileTmp = new File(audioTmpPath);
                        if (fileTmp.exists())
                            fileTmp.renameTo(new File(audioPath));
                        audioPath = null;
                        audioTmpPath = null;
                    }
                }
            } else {
                clearPlayingState();
            }
        }
    }
}
