/*
 * Drives exporting and sharing of one works item from a host Activity. Either start method records
 * the media URL and works id and derives the local file path. It then opens the share channel
 * dialog, PlatformDialog or TypeDialog, depending on worksType. From there a choice takes one of
 * three paths. It can share using only the URL. It can download through DownloadManager and then
 * share through the system or a messaging app. If the URL is still blank, it runs a synthesis
 * polling task whose onFinished fills in the URL and resumes the chosen action. These callbacks
 * share exportType, isTwoPhase, currentTask, exportRequest and progressDialog. release must be
 * called to unregister the broadcast receiver and stop polling.
 */
package com.iflytek.uvoice.create.output;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.iflytek.addubbing.R;
import com.iflytek.commonbizhelper.download.DownloadInfo;
import com.iflytek.commonbizhelper.download.DownloadListener;
import com.iflytek.commonbizhelper.download.DownloadManager;
import com.iflytek.commonbizhelper.download.DownloadTask;
import com.iflytek.commonbizhelper.download.request.DownloadRequest;
import com.iflytek.common.system.AppPathManager;
import com.iflytek.common.system.AppUtil;
import com.iflytek.common.util.FileUriUtil;
import com.iflytek.common.util.FileUtil;
import com.iflytek.common.util.StringUtil;
import com.iflytek.common.util.UrlUtil;
import com.iflytek.controlview.dialog.TipDialog;
import com.iflytek.domain.bean.BaseWorks;
import com.iflytek.domain.network.BaseResponse;
import com.iflytek.uvoice.share.ShareDialog;
import com.iflytek.uvoice.create.QrOutputActivity;
import com.iflytek.uvoice.create.pay.PayOrderPlatformFragment;
import com.iflytek.uvoice.helper.SunflowerHelper;
import com.iflytek.uvoice.helper.pay.PollingTask;
import com.iflytek.uvoice.http.result.VideoWorksDetailResult;
import com.iflytek.uvoice.http.result.user.User_works_qry_singleResult;
import com.iflytek.uvoice.res.SampleSoundWorksPlayActivity;

import java.io.File;

/**
 * 作品导出器。负责分享流程和文件导出，两者都依赖合成完成后的音频/视频URL。
 * 调用方实例化、设置回调后调用startExport或startExportWithUrl即可。
 */
public class WorksExporter implements ShareDialog.ShareListener, ShareDialog.ShareErrorListener, TypeDialog.TypeListener, PollingTask.Listener {

    // 宿主上下文，所有UI操作的基础
    private Context hostContext;
    // 作品类型，决定文件存储目录和对话框样式
    private int worksType;

    // 作品的下载URL，可能为空需要触发合成后获取
    private String mediaUrl;
    // 下载的本地文件完整路径
    private String filePath;
    // 文件存储的目录路径
    private String dirPath;
    // 下载的本地文件名称（含前缀）
    private String fileName;
    // 导出文件名前缀，同时作为QQ分享的第一个参数
    public String namePrefix;
    // 作品ID，用于二维码分享和轮询合成结果
    private String worksId;

    // 当前导出操作类型：1=导出文件, 2=导出链接, 3=下载文件
    private int exportType;
    // 标记当前阶段是否为两阶段流程（先合成后下载），影响进度计算
    private boolean isTwoPhase;
    // 分享标题，用于QQ分享
    public String shareTitle;
    // 分享描述，用于QQ分享
    public String shareDesc;

    // 分享结果广播接收器，监听微信分享回调
    private ShareResultReceiver shareResultReceiver;

    // 导出请求对象，用于取消正在进行的下载
    private DownloadRequest exportRequest;
    // 等待对话框
    private PendingDialog pendingDialog;
    // 下载完成后的提示对话框
    private TipDialog downloadFinishDialog;
    // 通用进度对话框，支持单阶段和两阶段进度显示
    private ExportProgressDialog progressDialog;
    // 分享渠道选择对话框（QQ/微信/下载/二维码）
    private ShareChannelDialog typeDialog;
    // 分享平台选择对话框（仅QQ/微信，用于视频）
    private PlatformDialog platformDialog;
    // 合成轮询任务，用于音频/视频合成完成检测
    private PollingTask currentTask;

    // URL就绪回调，通知调用方URL已获取
    private PathCallback pathCallback;


    /** URL就绪回调接口，供调用方获取合成后的媒体URL */
    public interface PathCallback {
        /**
         * This is called from onFinished once polling has tried to fill mediaUrl; the value can
         * still be blank if the result carried no works.
         */
        void onPathReady(String url);
    }

    /**
     * A null callback is allowed and is skipped in onFinished.
     */
    public void setPathCallback(PathCallback callback) {
        this.pathCallback = callback;
    }

    /**
     * 构造函数，初始化分享结果广播接收器
     * @param context 宿主上下文，需为Activity
     * @param worksType 作品类型，决定存储目录和分享对话框
     */
    public WorksExporter(Context context, int worksType) {
        // hostContext is later cast to Activity in every download callback and in the QR branch,
        // so it must be an Activity.
        this.hostContext = context;
        this.worksType = worksType;
        // Registering here means each instance listens for WeChat result broadcasts from
        // construction until release or the first share success.
        registerShareReceiver();
    }

    /**
     * 已有媒体URL时调用，直接显示分享/类型选择对话框
     */
    public void startExportWithUrl(String url, String worksId) {
        // namePrefix must be set before this call, because buildFilePath joins it into fileName by
        // string concatenation, and a null prefix becomes the text "null".
        this.mediaUrl = url;
        // A blank URL leaves fileName, dirPath and filePath as an earlier call set them, or null;
        // onFinished rebuilds them once polling supplies the URL.
        if (StringUtil.isNotBlank(mediaUrl)) {
            buildFilePath();
        }
        this.worksId = worksId;

        // Types 0, 2 and 3 go straight to the share choice and type 1 goes to TypeDialog; any
        // other type shows nothing.
        if (worksType == 0
                || worksType == 3
                || worksType == 2) {
            showSharePlatformDialog();
        } else if (worksType == 1) {
            new TypeDialog(hostContext, this).show();
        }
    }

    /**
     * 从BaseWorks对象启动导出流程
     */
    public void startExport(BaseWorks works) {
        // The URL is picked using the works object's own type, while the dialog below is picked
        // using the worksType given to the constructor.
        this.mediaUrl = resolveAudioUrl(works);
        if (StringUtil.isNotBlank(mediaUrl)) {
            buildFilePath();
        }
        this.worksId = works.getWorksId();

        if (worksType == 0
                || worksType == 3
                || worksType == 2) {
            showSharePlatformDialog();
        } else if (worksType == 1) {
            new TypeDialog(hostContext, this).show();
        }
    }

    /** 根据作品类型从BaseWorks对象中提取对应的媒体URL（音频或视频） */
    private String resolveAudioUrl(BaseWorks works) {
        String url = "";
        // Works types 1, 2 and 4 map to the audio URL and 3 to the video URL; any other type keeps
        // the initial value, which the blank checks treat as no URL.
        switch (works.getType()) {
            case 1:
            case 2:
            case 4:
                url = works.getAudioUrl();
                break;
            case 3:
                url = works.getVidioUrl();
                break;
        }
        return url;
    }

    /**
     * 根据作品类型和URL构建本地存储路径
     */
    private void buildFilePath() {
        // For example, prefix "song_" and a URL file name of "a.mp3" give "song_a.mp3". dirPath is
        // simply prepended, so the directory must end with a separator for filePath to land inside
        // it.
        fileName = namePrefix + UrlUtil.getFileNameFromUrl(mediaUrl);
        // A worksType outside 0 to 3 leaves dirPath as it was, so filePath reuses the previous
        // directory.
        if (worksType == 0 || worksType == 3) {
            dirPath = AppPathManager.getInstance().getWorksDir();
        } else if (worksType == 2) {
            dirPath = AppPathManager.getInstance().getAudioSampleDir();
        } else if (worksType == 1) {
            dirPath = AppPathManager.getInstance().getCameraDir();
        }
        filePath = dirPath + fileName;
    }

    /** 注册LocalBroadcast监听微信分享的成功/失败/取消回调 */
    private void registerShareReceiver() {
        // The null check prevents registering a second receiver on this instance.
        if (shareResultReceiver == null) {
            shareResultReceiver = new ShareResultReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("sharewxsuccess");
            filter.addAction("sharewxcancel");
            filter.addAction("sharewxerror");
            LocalBroadcastManager.getInstance(hostContext).registerReceiver(shareResultReceiver, filter);
        }
    }

    /**
     * 释放资源，应在宿主页面销毁时调用：解绑广播接收器并停止合成轮询
     */
    public void release() {
        // This unregisters the receiver and stops polling. Downloads stop only when the progress
        // dialog is dismissed.
        unregisterShareReceiver();
        cancelTask();
    }

    private void unregisterShareReceiver() {
        if (shareResultReceiver != null) {
            // Clearing the field lets both onShareSuccess and release call this without
            // unregistering twice.
            LocalBroadcastManager.getInstance(hostContext).unregisterReceiver(shareResultReceiver);
            shareResultReceiver = null;
        }
    }

    @Override
    public void onTypeSelected(int type) {
        // exportType is stored first because onFinished and onStepCompleted read it later, to
        // choose between downloading and sharing and to scale progress.
        exportType = type;
        switch (type) {
            case 1:
                // Type 1 (output file) shares a local copy, 2 (output link) shares the URL, and 3
                // (download file) downloads with request type 2, which ends in the completion tip.
                openOrExport();
                break;
            case 2:
                onDownloadRequest();
                break;
            case 3:
                startExportRequest(2);
                break;
        }
    }

    /**
     * 导出文件：URL为空时触发合成轮询；本地文件已存在且非空则直接分享，否则重新下载
     */
    private void openOrExport() {
        // Polling starts only for works types 0 and 1; for any other type a blank URL makes this
        // call do nothing.
        if (StringUtil.isBlank(mediaUrl)) {
            if (worksType == 0) {
                startAudioSynthPolling();
            } else if (worksType == 1) {
                startVideoSynthPolling();
            }
        } else {
            // 检查本地文件是否存在且非空
            File file = new File(filePath);
            // A file that exists but is empty is downloaded again rather than shared.
            if (file.exists() && file.length() > 0) {
                // 文件存在，直接调起系统分享
                shareFile(hostContext, filePath);
            } else {
                // 文件不存在，重新导出
                isTwoPhase = false;
                // Resetting isTwoPhase makes download progress fill the whole bar instead of
                // starting at 50.
                exportWithListener();
            }
        }
    }

    /**
     * 导出链接：URL为空时触发合成轮询，URL存在时直接显示分享平台选择
     */
    private void onDownloadRequest() {
        // This follows the same blank-URL rule as openOrExport; after polling, onFinished sees
        // exportType 2 and shows the share choice.
        if (StringUtil.isBlank(mediaUrl)) {
            if (worksType == 0) {
                startAudioSynthPolling();
            } else if (worksType == 1) {
                startVideoSynthPolling();
            }
        } else {
            showSharePlatformDialog();
        }
    }

    /**
     * 下载完成后显示提示对话框
     * 提供"打开"按钮直接用播放器播放文件
     */
    private void showDownloadFinish(final String filePath) {
        // Any earlier tip is closed first, so downloadFinishDialog tracks only one.
        dismissDownloadDialog();
        // Video works (type 1) get a fixed tip text; other types show the saved path through the
        // download_finish_path format string.
        downloadFinishDialog = new TipDialog(hostContext, hostContext.getResources().getString(R.string.download_finish),
                worksType == 1
                        ? hostContext.getResources().getString(R.string.video_download_finish_tip)
                        : hostContext.getResources().getString(R.string.download_finish_path, filePath), true);
        downloadFinishDialog.setActionListener(new TipDialog.TipActionListener() {
            @Override
            public void onOk() {
                // 点击确定
            }

            @Override
            public void onOpen() {
                // After starting the player the tip is closed and the field cleared through
                // dismissDownloadDialog.
                openWithPlayer(hostContext, filePath);
                dismissDownloadDialog();
            }
        });
        downloadFinishDialog.show();
    }

    private void dismissDownloadDialog() {
        if (downloadFinishDialog != null) {
            downloadFinishDialog.dismissDialog();
            downloadFinishDialog = null;
        }
    }

    /**
     * 使用系统默认播放器打开指定音频文件
     * 获取文件URI，设置ACTION_VIEW Intent启动播放器
     */
    private void openWithPlayer(Context context, String filePath) {
        // Any exception from building the URI or starting the activity is caught and ignored, so
        // the open button may do nothing.
        try {
            File file = new File(filePath);
            Uri uri = FileUriUtil.getUriForFile(context, file);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "audio/*");
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }

    // ==================== 轮询任务 ====================

    /** 启动音频合成轮询，合成完成后获取URL进入分享/导出流程 */
    private void startAudioSynthPolling() {
        // An existing task object is reused, so repeated calls run start on that same task.
        if (currentTask == null) {
            currentTask = new SynthPollTask(worksId, 1);
        }
        currentTask.start(hostContext, this);
        showProgressDialog();
        // isTwoPhase makes a later download map its progress onto 50 to 100, after synthesis has
        // filled the first half.
        isTwoPhase = true;
    }

    /** 启动视频合成轮询，合成完成后获取URL进入导出流程 */
    private void startVideoSynthPolling() {
        if (currentTask == null) {
            // Video synthesis is checked every 30000 ms (30 seconds) with no retry limit, as
            // SynthPollingTask sets it.
            currentTask = new SynthPollingTask(worksId, 30000L);
        }
        currentTask.start(hostContext, this);
        showProgressDialog();
        isTwoPhase = true;
    }

    /** 创建并显示进度对话框，关闭时停止轮询和导出请求 */
    private void showProgressDialog() {
        // A dialog that is still showing is kept, so the download callbacks can call this after
        // polling without opening a second one.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new ExportProgressDialog(hostContext, hostContext.getResources().getString(R.string.output_waiting_tips));
            // However the dialog is dismissed, including by the user, this listener stops polling
            // and cancels the tracked download; release alone does not cancel downloads.
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    cancelTask();
                    cancelExportRequest();
                    progressDialog = null;
                }
            });
            progressDialog.show();
        }
    }

    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // The field is cleared both here and in the dismiss listener, so the next
            // showProgressDialog builds a fresh dialog.
            progressDialog = null;
        }
    }

    /** 停止并清空合成轮询任务 */
    private void cancelTask() {
        if (currentTask != null) {
            currentTask.stop();
            // Nulling the field makes the next polling start build a new task with the current
            // worksId.
            currentTask = null;
        }
    }

    // ==================== PollingTask回调 ====================

    /**
     * 轮询任务成功完成回调，根据作品类型从结果中提取URL并进入下一步
     * 音频作品提取AudioUrl，视频作品提取VidioUrl
     */
    @Override
    public void onFinished(BaseResponse result, PollingTask task) {
        // The finished task is stopped and cleared before anything else, so the progress dialog's
        // dismiss listener finds no task to stop.
        cancelTask();
        // The response is cast according to worksType: type 0 expects the single-works query
        // result and type 1 the video detail result; other types leave mediaUrl unchanged.
        if (worksType == 0) {
            User_works_qry_singleResult queryResult = (User_works_qry_singleResult) result;
            if (queryResult != null && queryResult.user_works != null) {
                mediaUrl = queryResult.user_works.getAudioUrl();
            }
        } else if (worksType == 1) {
            VideoWorksDetailResult queryResult = (VideoWorksDetailResult) result;
            if (queryResult != null && queryResult.works != null) {
                mediaUrl = queryResult.works.getVidioUrl();
            }
        }
        // The path is rebuilt here because the start method skipped it while the URL was blank.
        buildFilePath();

        // 通知调用方URL已获取完成
        if (pathCallback != null) {
            pathCallback.onPathReady(mediaUrl);
        }

        // 如果是导出文件操作直接下载文件，否则显示分享对话框
        if (exportType == 1) {
            exportWithListener();
        } else {
            dismissProgressDialog();
            showSharePlatformDialog();
        }
    }

    /**
     * 轮询进度回调，更新进度条
     * 导出文件流程中合成进度只占总进度一半（合成占50%，下载占50%）
     */
    @Override
    public void onStepCompleted(int current, int total, PollingTask task) {
        if (progressDialog != null) {
            // 导出文件的合成进度占总进度一半
            int p = exportType == 1 ? current / 2 : current;
            progressDialog.setProgress(p);
        }
    }

    /** 轮询等待时显示10%进度 */
    @Override
    public void onDelayChanged(int delay, long delayMs, PollingTask task) {
        if (progressDialog != null) {
            // Every delay change sets the bar to 10, even if a step had already reported more.
            progressDialog.setProgress(10);
        }
    }

    @Override
    public void onSuccess(PollingTask task) {
        // This is handled the same way as onFailed: polling stops, an output-failed toast appears
        // and the progress dialog closes.
        cancelTask();
        showToast(R.string.output_failed);
        dismissProgressDialog();
    }

    @Override
    public void onFailed(BaseResponse result, PollingTask task) {
        cancelTask();
        showToast(R.string.output_failed);
        dismissProgressDialog();
    }

    // ==================== 工具方法 ====================

    private void showToast(int strResId) {
        // The toast uses the application context rather than the Activity.
        Toast.makeText(hostContext.getApplicationContext(), strResId, Toast.LENGTH_LONG).show();
    }

    private void showToastMessage(String message) {
        Toast.makeText(hostContext.getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }

    // ==================== ShareErrorListener ====================

    /**
     * 分享错误回调，将错误码映射为用户提示
     * -6: 分享内容为空, -5: 微信版本太低, -4: 微信未安装
     */
    @Override
    public void onShareError(int errCode) {
        // Codes other than -6, -5 and -4 are ignored and show no message.
        switch (errCode) {
            case -6:
                showToast(R.string.sharecontent_empty_tip);
                break;
            case -5:
                // Codes -5 and -4 both use the install prompt from PayOrderPlatformFragment and
                // differ only in the message string.
                PayOrderPlatformFragment.showWeixinInstallDialog(hostContext, hostContext.getString(R.string.share_weixin_version_limit));
                break;
            case -4:
                PayOrderPlatformFragment.showWeixinInstallDialog(hostContext, hostContext.getString(R.string.share_weixin_uninstall));
                break;
        }
    }

    // ==================== ShareListener ====================

    @Override
    public void onSuccess() {
        // A success reported by ShareDialog runs the same cleanup as a WeChat success broadcast.
        onShareSuccess();
    }

    @Override
    public void onError() {
        showToast(R.string.output_failed);
    }

    /**
     * 系统级分享文件到其他应用
     * 使用ACTION_SEND传递文件URI
     */
    public static void shareFile(Context context, String filePath) {
        File file = new File(filePath);
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, FileUriUtil.getUriForFile(context, file));
        intent.setType("*/*");
        context.startActivity(Intent.createChooser(intent, "选择导出途径"));
    }

    /**
     * 根据作品类型显示分享平台选择对话框
     * 音频类显示QQ/微信/二维码/下载渠道选择，视频类显示QQ/微信平台选择
     * 不满足条件时直接调用系统分享面板分享链接
     */
    private void showSharePlatformDialog() {
        // When sharing is not supported, the URL is sent as plain text through the system chooser
        // for every works type.
        if (SampleSoundWorksPlayActivity.isShareSupported(hostContext)) {
            if (worksType == 0
                    || worksType == 3
                    || worksType == 2) {
                // Channel 3 opens QrOutputActivity. Channels 1 and 2 download and then hand the
                // file to QQ or WeChat (request types 0 and 1). Channel 4 downloads and shows the
                // completion tip.
                typeDialog = new ShareChannelDialog(hostContext, worksId, worksType,
                        new ShareChannelDialog.ShareChannelListener() {
                            @Override
                            public void onChannelSelected(int channel) {
                                switch (channel) {
                                    case 3:
                                        Intent intent = new Intent(hostContext, QrOutputActivity.class);
                                        intent.putExtra("worksid", worksId);
                                        intent.putExtra("type", channel);
                                        intent.putExtra("workstype", worksType);
                                        ((Activity)hostContext).startActivityForResult(intent, 1);
                                        if(channel == 0){
                                            SunflowerHelper.logEvent(hostContext, "0803002_01");
                                        }else if(channel == 2){
                                            SunflowerHelper.logEvent(hostContext, "0502006_01");
                                        }
                                        break;
                                    case 1:
                                        // If QQ is not installed, the branch ends with a toast
                                        // before any download starts; the WeChat case below works
                                        // the same way.
                                        if (!AppUtil.isQqInstalled(hostContext)) {
                                            showToastMessage("您还没有安装QQ");
                                            break;
                                        }
                                        startExportRequest(0);
                                        break;
                                    case 2:
                                        if (!AppUtil.isWeixinInstalled(hostContext)) {
                                            showToastMessage("您还没有安装微信");
                                            break;
                                        }
                                        startExportRequest(1);
                                        break;
                                    case 4:
                                        startExportRequest(2);
                                        break;
                                }
                            }
                        });
                typeDialog.show();
            } else if (worksType == 1) {
                // Video works share the URL rather than a file: QQ tries the client first, and
                // WeChat shares the link through ShareDialog with this exporter as the result
                // listener.
                platformDialog = new PlatformDialog(hostContext,
                        new PlatformDialog.PlatformListener() {
                            @Override
                            public void onPlatformSelected(int platform) {
                                ShareDialog shareDialog = new ShareDialog(hostContext);
                                switch (platform) {
                                    case 1:
                                        if (!AppUtil.isQqInstalled(hostContext)) {
                                            showToastMessage("您还没有安装QQ");
                                            break;
                                        }
                                        shareViaQq(shareDialog);
                                        break;
                                    case 2:
                                        if (!AppUtil.isWeixinInstalled(hostContext)) {
                                            showToastMessage("您还没有安装微信");
                                            break;
                                        }
                                        // With WorksExporter.this as listener, errors reach
                                        // onShareError and onError, and success reaches onSuccess.
                                        shareDialog.shareLink(mediaUrl, 1, WorksExporter.this);
                                        break;
                                    case 4:
                                        startExportRequest(2);
                                        break;
                                }
                            }
                        });
                platformDialog.show();
            }
        } else {
            Intent intent=new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, mediaUrl);
            intent.setType("text/plain");
            hostContext.startActivity(Intent.createChooser(intent, "选择导出途径"));
        }
    }

    /**
     * QQ分享：优先调起QQ客户端直接分享，调起失败则走SDK分享
     */
    public void shareViaQq(ShareDialog shareDialog) {
        //若装有QQ，直接调起QQ客户端
        Intent intent = new Intent();
        // The plain-text URL intent targets the QQ client's JumpActivity by class name. If
        // startActivity throws, for example because no such activity exists, the catch falls back
        // to the ShareDialog QQ share.
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, mediaUrl);
        intent.setType("text/plain");
        try {
            intent.setPackage("com.tencent.mobileqq");
            intent.setClassName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
            hostContext.startActivity(intent);
        } catch (Exception e) {
            // namePrefix is passed as the first argument, then description, URL and title, with
            // the app name and this exporter as result listener.
            shareDialog.shareQqMessage(namePrefix, shareDesc, mediaUrl, shareTitle,
                    null, hostContext.getString(R.string.app_name), WorksExporter.this);
        }
    }

    // ==================== 下载导出 ====================

    /**
     * 下载文件到本地，完成后调起系统分享面板
     */
    private void exportWithListener() {
        // This reads the fields set by buildFilePath, so it must run only after mediaUrl is known;
        // on completion exportListener opens the system chooser for the file.
        exportRequest = new DownloadRequest("100", mediaUrl, fileName, dirPath);
        DownloadManager.getInstance().start(hostContext, exportRequest, exportListener, null);
    }

    /**
     * 启动下载，完成后按类型直接调起QQ/微信分享或显示下载完成提示
     */
    private void startExportRequest(int exporttype) {
        // Each call gets a fresh ExportCallback carrying exporttype, but only the latest request
        // stays in exportRequest, so cancelExportRequest can reach only that one.
        exportRequest = new DownloadRequest("100", mediaUrl, fileName, dirPath);
        DownloadManager.getInstance().start(hostContext, exportRequest, new ExportCallback(exporttype), null);
    }

    /** 取消正在进行的导出下载请求 */
    private void cancelExportRequest() {
        if (exportRequest != null) {
            // Nulling the field keeps a later dismiss from cancelling the same request again.
            DownloadManager.getInstance().cancel(exportRequest);
            exportRequest = null;
        }
    }

    /** 分享成功后的清理工作：显示成功提示、解绑广播、关闭渠道和平台对话框 */
    private void onShareSuccess() {
        showToast(R.string.output_success);
        // After one success the receiver is removed, so this instance gets no further WeChat
        // result broadcasts.
        unregisterShareReceiver();
        if (typeDialog != null) {
            typeDialog.dismiss();
            typeDialog = null;
        }
        if (platformDialog != null) {
            platformDialog.dismiss();
            platformDialog = null;
        }
    }

    /** 关闭等待框和渠道选择对话框，在页面销毁前调用 */
    public void dismissDialogs() {
        // platformDialog is not closed here; only onShareSuccess closes it.
        if (pendingDialog != null) {
            pendingDialog.dismiss();
            pendingDialog = null;
        }
        if (typeDialog != null) {
            typeDialog.dismiss();
            typeDialog = null;
        }
    }

    /**
     * This listener is used only by exportWithListener. Each callback switches to the UI thread
     * through the host Activity, because dialogs and toasts must be touched there.
     */
    private DownloadListener exportListener = new DownloadListener() {

        @Override
        public void onStart(DownloadTask task, DownloadInfo downloadInfo) {
            ((Activity) hostContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The progress dialog opens here unless polling left one showing.
                    if (progressDialog == null || !progressDialog.isShowing()) {
                        showProgressDialog();
                    }
                }
            });
        }

        @Override
        public void onProgress(DownloadTask task, final long current, final long count, DownloadInfo downloadInfo) {
            ((Activity) hostContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Multiplying before dividing keeps precision: 3000 of 12000 bytes gives 25,
                    // and in two-phase mode 50 + 25 * 0.5 = 62.5, which is cast to 62.
                    int progress = (int) (current * 100 / count);
                    if (progressDialog != null) {
                        // 两阶段流程：下载进度占总进度后一半
                        progressDialog.setProgress(isTwoPhase ? (int) (50 + progress * 0.5) : progress);
                    }
                }
            });
        }

        @Override
        public void onComplete(DownloadTask task, DownloadInfo downloadInfo) {
            ((Activity) hostContext).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // The dialog closes and the request is forgotten before the chooser opens for
                    // the downloaded file at filePath.
                    dismissProgressDialog();
                    exportRequest = null;
                    shareFile(hostContext, filePath);
                }
            });
        }

        @Override
        public void onError(DownloadTask task, int errCode, DownloadInfo downloadInfo) {
            ((Activity) hostContext).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // A failed download closes the dialog, shows the failure toast and drops the
                    // request reference, so nothing remains for cancelExportRequest.
                    dismissProgressDialog();
                    showToast(R.string.output_failed);
                    exportRequest = null;
                }
            });
        }
    };

    // ==================== 内部类 ====================

    /**
     * 导出请求的下载回调，下载完成后根据请求类型处理：
     * 0通过JumpActivity调起QQ，1通过ShareImgUI调起微信，2显示下载完成提示
     */
    class ExportCallback implements DownloadListener {

        /**
         * The value is fixed for each download; any value outside 0 to 2 takes the default branch
         * and only closes the progress dialog.
         */
        private int requestType;

        public ExportCallback(int requestType) {
            this.requestType = requestType;
        }

        @Override
        public void onStart(DownloadTask task, DownloadInfo downloadInfo) {
            ((Activity) hostContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressDialog == null || !progressDialog.isShowing()) {
                        showProgressDialog();
                    }
                }
            });
        }

        @Override
        public void onProgress(DownloadTask task, final long current, final long count, DownloadInfo downloadInfo) {
            ((Activity) hostContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int progress = (int) (current * 100 / count);
                    if (progressDialog != null) {
                        // 两阶段流程：下载进度占总进度后一半
                        progressDialog.setProgress(isTwoPhase ? (int) (50 + progress * 0.5) : progress);
                    }
                }
            });
        }

        @Override
        public void onComplete(DownloadTask task, DownloadInfo downloadInfo) {
            ((Activity) hostContext).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Only video works (type 1) call FileUtil.refreshMediaStore for the saved
                    // file.
                    if (worksType == 1) {
                        FileUtil.refreshMediaStore(hostContext, filePath);
                    }
                    final ShareDialog shareDialog = new ShareDialog(hostContext);
                    dismissProgressDialog();
                    exportRequest = null;
                    File file = new File(filePath);
                    // One file-stream intent serves both the QQ and WeChat cases; each sets its
                    // own target and falls back to a URL share through ShareDialog if
                    // startActivity throws.
                    Intent it = new Intent(Intent.ACTION_SEND);
                    it.putExtra(Intent.EXTRA_STREAM, FileUriUtil.getUriForFile(hostContext, file));
                    it.setType("*/*");
                    switch (requestType) {
                        case 0:
                            try {
                                it.setPackage("com.tencent.mobileqq");
                                it.setClassName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
                                hostContext.startActivity(it);
                            } catch (Exception e) {
                                shareDialog.shareQqMessage(namePrefix, shareDesc, mediaUrl, shareTitle, null,
                                        hostContext.getString(R.string.app_name), WorksExporter.this);
                            }
                            break;
                        case 1:
                            try {
                                // setComponent aims the file at WeChat's ShareImgUI activity; on
                                // failure the link is shared with the same arguments as the video
                                // WeChat path.
                                it.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"));
                                hostContext.startActivity(it);
                            } catch (Exception e) {
                                shareDialog.shareLink(mediaUrl, 1, WorksExporter.this);
                            }
                            break;
                        case 2:
                            // filePath is the field built by buildFilePath, and it is shown in the
                            // tip for non-video works.
                            showDownloadFinish(filePath);
                            break;
                        default:
                            break;
                    }
                }
            });
        }

        @Override
        public void onError(DownloadTask task, int errCode, DownloadInfo downloadInfo) {
            ((Activity) hostContext).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Same handling as exportListener.onError: the dialog closes, the failure
                    // toast shows, and the request is forgotten.
                    dismissProgressDialog();
                    showToast(R.string.output_failed);
                    exportRequest = null;
                }
            });
        }
    }

    /** 微信分享结果广播接收器，处理分享成功/失败/取消回调 */
    private class ShareResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the three actions from registerShareReceiver arrive here; success calls
            // onShareSuccess, which also unregisters this receiver, and cancel is ignored.
            if (intent != null) {
                String action = intent.getAction();
                if ("sharewxsuccess".equals(action)) {
                    onShareSuccess();
                } else if ("sharewxerror".equals(action)) {
                    showToast(R.string.output_failed);
                } else if ("sharewxcancel".equals(action)) {
                    // 分享取消，无需提示
                }
            }
        }
    }
}
