/*
 * Uploads one local file to an OSS bucket under a key made from a folder, the current date and the
 * file name, and reports progress and outcome through UploadCallback. upload builds the
 * PutObjectRequest, gets a client from OssClientFactory, starts an asynchronous put and then
 * blocks until that put finishes, so the callbacks fire before upload returns. The asyncTask field
 * is shared between upload and cancel. Because upload blocks, cancel has to come from another
 * thread, and it only has an effect once upload has stored the task.
 */
package com.iflytek.commonbizhelper.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.OSSResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.iflytek.uvoice.common.log.Logger;
import com.iflytek.common.util.DateUtil;
import com.iflytek.common.util.FileUtil;
import com.iflytek.common.util.StringUtil;

/**
 * OSS上传者
 */
public class OssUploader {

    /**
     * onUploaded receives the object key joined to the caller's keyPrefix, not the bare key.
     * onUploadFailed also covers a missing client and a blank keyPrefix, so it can fire even after
     * the object was stored.
     */
    public interface UploadCallback{
        void onUploaded(final String objectKey);
        void onUploadFailed();
        void onUploadProgress(final int progress);
    }

    private UploadCallback callback;
    /**
     * Volatile because upload writes this field while cancel reads it from a different thread
     * during the blocking wait.
     */
    private volatile OSSAsyncTask asyncTask;
    public OssUploader(final UploadCallback callback){
        this.callback = callback;
    }

    /**
     * Blocks the calling thread until the put finishes, so don't call it on the UI thread. Returns
     * true once the request is submitted, not when the upload succeeds; the outcome arrives only
     * through the callback. Returns false, after onUploadFailed, when no client could be created.
     */
    public boolean upload(final Context context,
                          final String filePath,
                          final String folder,
                          final String endpoint,
                          final String bucket,
                          final String accessKeyId,
                          final String accessKeySecret,
                          final String keyPrefix){
        // Becomes true only once a client exists and the put has been started; it says nothing
        // about whether the upload succeeded.
        boolean b = false;
        //下面开始按日期生成对象键
        String objectKey = folder + "/";
        // With folder "audio" and a path ending in "a.mp3", the key becomes "audio/" plus the
        // yyyyMMdd date string plus "/a.mp3". Two files with the same name uploaded on the same
        // day therefore get the same key.
        String dateStr = DateUtil.formatInShanghai("yyyyMMdd", System.currentTimeMillis());
        objectKey = objectKey + dateStr + "/";
        String fileName = FileUtil.getFileName(filePath);
        objectKey = objectKey + fileName;
        //创建上传请求
        PutObjectRequest putObjectRequest = new PutObjectRequest(bucket, objectKey, filePath);
        putObjectRequest.setProgressCallback(new OSSProgressCallback() {
            @Override
            public void onProgress(Object o, long l, long l1) {
                onProgressUpdate((PutObjectRequest) o,l,l1);
            }
            public void onProgressUpdate(PutObjectRequest request, long currentSize, long totalSize) {
                if(callback != null) {
                    // Multiplying before dividing keeps precision in long arithmetic: 512 of 2048
                    // bytes gives 51200 / 2048 = 25. Dividing first would report 0 until the
                    // transfer completed.
                    int progress = (int) (100 * currentSize / totalSize);
                    callback.onUploadProgress(progress);
                }
            }
        });
        //创建客户端
        OSSClient client = OssClientFactory.createClient(context,endpoint,accessKeyId,accessKeySecret);
        // Without a client the failure is reported on the calling thread, and upload then returns
        // false.
        if(client == null){
            if(callback != null){
                callback.onUploadFailed();
            }
        }else{
            b = true;
            // The task is stored before the wait so that cancel can reach the running put.
            asyncTask = client.asyncPutObject(putObjectRequest, new OSSCompletedCallback() {
                @Override
                public void onFailure(OSSRequest request, ClientException e, ServiceException e1) {
                    onUploadFailure((PutObjectRequest) request,e,e1);
                }

                @Override
                public void onSuccess(OSSRequest request, OSSResult result) {
                    onUploadSuccess((PutObjectRequest)request,(PutObjectResult)result);
                }

                public void onUploadSuccess(PutObjectRequest request, PutObjectResult result) {
                    Logger.debug("PutObject", "UploadSuccess");
                    if(callback != null){
                        // A non-blank prefix gets a separator only when it lacks one, so "cdn" and
                        // "cdn/" both give "cdn/audio/...". A blank prefix is reported as a
                        // failure.
                        if(StringUtil.isNotBlank(keyPrefix)){
                            if(keyPrefix.endsWith("/")) {
                                callback.onUploaded(keyPrefix + request.getObjectKey());
                            }else{
                                callback.onUploaded(keyPrefix + "/" + request.getObjectKey());
                            }
                        }else{
                            callback.onUploadFailed();
                        }
                    }
                }

                // Local errors are printed as a stack trace and service errors are logged field by
                // field. Either way, the caller only ever sees onUploadFailed.
                public void onUploadFailure(PutObjectRequest request, ClientException e, ServiceException e1) {
                    // 请求异常
                    if (e != null) {
                        // 本地异常如网络异常等
                        e.printStackTrace();
                    }
                    if (e1 != null) {
                        // 服务异常
                        Logger.debug("ErrorCode", e1.getErrorCode());
                        Logger.debug("RequestId", e1.getRequestId());
                        Logger.debug("HostId", e1.getHostId());
                        Logger.debug("RawMessage", e1.getRawMessage());
                    }
                    if(callback != null){
                        callback.onUploadFailed();
                    }
                }
            });
            // 等待上传完成。
            asyncTask.waitUntilFinished();
        }
        return b;
    }

    /**
     * Does nothing before the first upload has started. Afterwards it cancels the most recent
     * task, even one that has already finished.
     */
    public void cancel(){
        if(asyncTask != null){
            asyncTask.cancel();
        }
    }
}
