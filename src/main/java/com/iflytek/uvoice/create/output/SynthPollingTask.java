/*
 * Polls a video-works detail request for one works id until synthesis reports success with a
 * non-blank video URL. PollingTask drives the loop: it calls createRequest for each round and then
 * checkResult on the response. checkResult reports either completion or an intermediate step to
 * the listener. Its return value tells the loop whether to stop.
 */
package com.iflytek.uvoice.create.output;

import com.iflytek.common.util.StringUtil;
import com.iflytek.domain.network.AuthorizedRequest;
import com.iflytek.domain.network.BaseResponse;
import com.iflytek.uvoice.helper.pay.PollingTask;
import com.iflytek.uvoice.http.request.VideoWorksDetailRequest;
import com.iflytek.uvoice.http.result.VideoWorksDetailResult;

/**
 * 视频合成轮询任务
 * 每次轮询发起VideoWorksDetailRequest, 合成成功且视频URL非空时结束
 * 轮询间隔由构造参数指定, 重试次数不设上限
 */
public class SynthPollingTask extends PollingTask{
    public String worksId;

    public SynthPollingTask(String worksId, long delayMs) {
        this.worksId = worksId;
        // With Integer.MAX_VALUE retries, polling ends only on success or when the owner calls
        // stop.
        setMaxRetries(Integer.MAX_VALUE);
        setIntervalMs(delayMs);
    }

    @Override
    public AuthorizedRequest createRequest() {
        return new VideoWorksDetailRequest(this, worksId);
    }

    @Override
    public boolean checkResult(BaseResponse baseResult) {
        VideoWorksDetailResult result = (VideoWorksDetailResult) baseResult;
        boolean success = result != null
                && result.works != null
                && result.works.isSynthSuccess()
                && StringUtil.isNotBlank(result.works.getVidioUrl());
        if (success) {
            if (listener != null) {
                listener.onFinished(result, this);
            }
        } else {
            if (listener != null && result != null && result.works != null) {
                // A step report passes synth_status as the current value and the remaining
                // duration, cast to int, as the total; a null response or null works reports
                // nothing and simply keeps polling.
                listener.onStepCompleted(result.works.synth_status, (int) result.works.synth_duration_left, this);
            }
        }
        return success;
    }
}
