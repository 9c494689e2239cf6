/*
 * Bottom dialog with WeChat friend, WeChat timeline, QQ and copy-link buttons. Showing it fetches
 * the sharing config for contentType when none is cached under configType, and a good answer is
 * saved to the cache. Each click reads the cache again through findContent, and buildLink,
 * buildTitle and buildText either fill "%s" templates from it or fall back to the constructor
 * values. Any button closes the dialog.
 */
package com.iflytek.uvoice.share;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.iflytek.addubbing.R;
import com.iflytek.common.system.ClipboardUtil;
import com.iflytek.common.util.StringUtil;
import com.iflytek.common.util.ToastUtil;
import com.iflytek.controlview.dialog.BaseDialog;
import com.iflytek.domain.bean.BaseWorks;
import com.iflytek.domain.bean.SharingContent;
import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.iflytek.uvoice.helper.CacheManager;
import com.iflytek.uvoice.http.request.config.AppCfgSharingRequest;
import com.iflytek.uvoice.http.result.config.App_cfg_sharingResult;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 分享面板：微信好友、朋友圈、QQ、复制链接。链接、标题和描述取自该内容类型的分享配置，没有配置时分享媒体地址。
 */
public class ShareDialog extends BaseDialog implements View.OnClickListener, DialogInterface.OnDismissListener, RequestListener {
    /** 支持分享到朋友圈的微信版本 */
    private static final int TIMELINE_SUPPORTED_SDK_INT = 0x21020001;

    /** QQ分享结果 */
    public interface ShareListener {
        void onSuccess();

        void onError();
    }

    /** 微信分享不能进行：-4未安装微信，-5微信版本过低，-6分享内容为空 */
    public interface ShareErrorListener {
        void onShareError(int errCode);
    }

    /**
     * Used for the share APIs, for resources and to start the chooser activity; the full
     * constructors pass an Activity.
     */
    private final Context context;
    private String imageUrl;
    private String title;
    private String description;
    private String contentId;
    private String mediaUrl;
    private int contentType;
    private int configType;
    /**
     * The pending config request, or null; onResponse and onDismiss compare against it.
     */
    private AppCfgSharingRequest configRequest;

    /**
     * Leaves every share field at its default and registers no dismiss listener.
     */
    public ShareDialog(Context context) {
        super(context);
        this.context = context;
    }

    public ShareDialog(Activity activity, BaseWorks works) {
        // Works of type 1 use TYPE_SAMPLE as both content and config type; every other type uses
        // TYPE_WORKS.
        this(activity, works.getSpeakerImgUrl(), works.getWorksName(), works.getSpeakerName(), works.getWorksId(),
                works.getAudioUrl(), works.getType() == 1 ? SharingContent.TYPE_SAMPLE : SharingContent.TYPE_WORKS,
                works.getType() == 1 ? SharingContent.TYPE_SAMPLE : SharingContent.TYPE_WORKS);
    }

    /**
     * @param contentType 分享的内容类型（SharingContent.TYPE_*）
     * @param configType  分享配置的缓存编号
     */
    public ShareDialog(Activity activity, String imageUrl, String title, String description, String contentId,
                       String mediaUrl, int contentType, int configType) {
        super(activity);
        this.context = activity;
        this.imageUrl = imageUrl;
        this.title = title;
        this.description = description;
        this.contentId = contentId;
        this.mediaUrl = mediaUrl;
        this.contentType = contentType;
        this.configType = configType;
        // Registers itself so that dismissing cancels a config request that is still running.
        setOnDismissListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_dialog_layout);
        // Pinned to the bottom of the screen and stretched to full width.
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        findViewById(R.id.share_wx).setOnClickListener(this);
        findViewById(R.id.share_wx_circle).setOnClickListener(this);
        findViewById(R.id.share_qq).setOnClickListener(this);
        findViewById(R.id.share_copylink).setOnClickListener(this);
        findViewById(R.id.share_cancel).setOnClickListener(this);
    }

    @Override
    public void show() {
        super.show();
        // The config is fetched only when it is missing from the cache. The dialog does not wait
        // for it, so clicks made before it arrives use the fallbacks.
        if (CacheManager.getSharingConfig(configType) == null) {
            configRequest = new AppCfgSharingRequest(this, contentType);
            configRequest.start(context);
        }
    }

    @Override
    public void onResponse(Response response, int code) {
        // Responses for other requests are ignored.
        if (response.getHttpRequest() == configRequest) {
            configRequest = null;
            App_cfg_sharingResult result = (App_cfg_sharingResult) response;
            // Failed and empty configs are not cached, so the next show requests the config again.
            if (code == 0 && result.requestSuccess() && result.size() > 0) {
                CacheManager.saveSharingConfig(result, configType);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.share_wx || id == R.id.share_wx_circle) {
            int model = id == R.id.share_wx ? SharingContent.MODEL_WXFDS : SharingContent.MODEL_WXCIRCLE;
            // The friend button maps to scene 0 and the timeline button to scene 1; share errors
            // show a toast chosen by error code.
            shareLink(buildLink(model), id == R.id.share_wx ? 0 : 1, new ShareErrorListener() {
                @Override
                public void onShareError(int errCode) {
                    ToastUtil.showToast(context, context.getString(errCode == -4 ? R.string.share_weixin_uninstall
                            : errCode == -5 ? R.string.share_weixin_version_limit : R.string.sharecontent_empty_tip));
                }
            });
        } else if (id == R.id.share_qq) {
            // QQ gets the QQ channel's title, link and text, with the app name as the chooser
            // title. No listener is passed, so the outcome is not reported.
            shareQqMessage(buildTitle(SharingContent.MODEL_QQ), imageUrl, buildLink(SharingContent.MODEL_QQ),
                    buildText(SharingContent.MODEL_QQ), mediaUrl, context.getString(R.string.app_name), null);
        } else if (id == R.id.share_copylink) {
            // Copying uses the WeChat friend channel's link.
            ClipboardUtil.copyText(context, buildLink(SharingContent.MODEL_WXFDS));
            ToastUtil.showToast(context, context.getString(R.string.share_copylink_success));
        }
        // Every click, including cancel and failed shares, closes the dialog.
        dismiss();
    }

    /** 分享配置中该渠道的内容，没有时为null */
    private SharingContent findContent(int model) {
        // Reads the cache on every call, so a config saved while the dialog is open applies to
        // later clicks.
        App_cfg_sharingResult config = CacheManager.getSharingConfig(configType);
        if (config != null && config.sharingContents != null) {
            for (SharingContent content : config.sharingContents) {
                // The first entry for the channel wins; null entries are skipped.
                if (content != null && content.sharing_model == model) {
                    return content;
                }
            }
        }
        return null;
    }

    private String buildLink(int model) {
        SharingContent content = findContent(model);
        if (content != null && StringUtil.isNotBlank(content.link_url)) {
            // A link containing "%s" gets contentId substituted, so "id=%s" with contentId "42"
            // becomes "id=42". Without a non-blank config link, the media URL is shared instead.
            return content.link_url.contains("%s") ? String.format(content.link_url, contentId) : content.link_url;
        }
        return mediaUrl;
    }

    private String buildTitle(int model) {
        SharingContent content = findContent(model);
        if (content != null && StringUtil.isNotBlank(content.title)) {
            // The works title is substituted into "%s"; a blank or missing config title falls back
            // to title.
            return content.title.contains("%s") ? String.format(content.title, title) : content.title;
        }
        return title;
    }

    private String buildText(int model) {
        SharingContent content = findContent(model);
        if (content != null && StringUtil.isNotBlank(content.text)) {
            // The text template also substitutes the title, not the description; the description
            // is only the fallback.
            return content.text.contains("%s") ? String.format(content.text, title) : content.text;
        }
        return description;
    }

    /**
     * 以网页的形式分享到微信
     *
     * @param scene 0好友，1朋友圈
     */
    public void shareLink(String url, int scene, ShareErrorListener errorListener) {
        String appId = context.getString(R.string.share_WEIXIN_APP_ID);
        // The app id comes from a string resource and is registered again before every share.
        IWXAPI api = WXAPIFactory.createWXAPI(context, appId, true);
        api.registerApp(appId);
        if (!api.isWXAppInstalled()) {
            errorListener.onShareError(-4);
            return;
        }
        // Timeline shares need at least TIMELINE_SUPPORTED_SDK_INT; friend shares skip this check.
        if (scene == 1 && api.getWXAppSupportAPI() < TIMELINE_SUPPORTED_SDK_INT) {
            errorListener.onShareError(-5);
            return;
        }
        if (StringUtil.isBlank(url)) {
            errorListener.onShareError(-6);
            return;
        }
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage message = new WXMediaMessage(webpage);
        int model = scene == 1 ? SharingContent.MODEL_WXCIRCLE : SharingContent.MODEL_WXFDS;
        String shareTitle = buildTitle(model);
        // A blank title is replaced by the app name.
        message.title = StringUtil.isNotBlank(shareTitle) ? shareTitle : context.getString(R.string.app_name);
        message.description = buildText(model);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the transaction id.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = message;
        req.scene = scene == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    /**
     * 分享到QQ：交给系统的分享面板
     */
    public void shareQqMessage(String title, String imageUrl, String targetUrl, String summary, String audioUrl,
                               String appName, ShareListener listener) {
        StringBuilder text = new StringBuilder();
        // Non-blank parts are joined with newlines in title, summary, link order, so title "A", a
        // blank summary and link "U" give "A\nU".
        for (String part : new String[]{title, summary, targetUrl}) {
            if (StringUtil.isNotBlank(part)) {
                text.append(text.length() > 0 ? "\n" : "").append(part);
            }
        }
        // With nothing to share, the listener gets onError and no chooser opens.
        if (text.length() == 0) {
            if (listener != null) {
                listener.onError();
            }
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The subject falls back to the app name when the title is blank.
        intent.putExtra(Intent.EXTRA_SUBJECT, StringUtil.isNotBlank(title) ? title : appName);
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        intent.setType("text/plain");
        Intent chooser = Intent.createChooser(intent, appName);
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // onSuccess means only that the chooser started; an exception while starting it reports
        // onError.
        try {
            context.startActivity(chooser);
            if (listener != null) {
                listener.onSuccess();
            }
        } catch (Exception e) {
            if (listener != null) {
                listener.onError();
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Only the full constructor registers this listener, so dialogs built with the
        // Context-only constructor skip this cleanup.
        if (configRequest != null) {
            configRequest.cancelRequest();
            configRequest = null;
        }
    }
}
