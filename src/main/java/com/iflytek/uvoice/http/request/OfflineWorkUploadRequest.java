/*
 * Records an uploaded work audio file and a background music address with the authorized
 * works_offline_upload call. The constructor fixes four string values, three of which can be read
 * back through getters, and the reply is parsed only as a BaseResponse.
 */
package com.iflytek.uvoice.http.request;

import com.iflytek.domain.network.AuthorizedRequest;
import com.iflytek.domain.network.BaseResponse;
import com.iflytek.domain.network.BaseResponseParser;
import com.iflytek.domain.network.ParamMap;
import com.iflytek.domain.network.RequestParams;
import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.iflytek.http.core.ResponseParser;

/**
 * 登记本地合成后已上传的作品音频（以及背景音乐）地址
 */
public class OfflineWorkUploadRequest extends AuthorizedRequest {
    private String workId;
    private String outputUrl;
    /**
     * A String, not a number, sent unchanged as audio_size.
     */
    private String fileSize;
    private String bgMusicUrl;

    public OfflineWorkUploadRequest(RequestListener listener, String workId, String outputUrl, String fileSize, String bgMusicUrl) {
        super(listener, "works_offline_upload");
        this.workId = workId;
        this.outputUrl = outputUrl;
        this.fileSize = fileSize;
        this.bgMusicUrl = bgMusicUrl;
    }

    /**
     * Only workId, outputUrl and fileSize have getters, so bgMusicUrl can be set only through the
     * constructor.
     */
    public String getWorkId() {
        return workId;
    }

    public String getOutputUrl() {
        return outputUrl;
    }

    public String getFileSize() {
        return fileSize;
    }

    @Override
    public String buildDataJson() {
        ParamMap params = new ParamMap();
        // Key mapping: workId goes to works_id, outputUrl to audio_url, fileSize to audio_size,
        // and bgMusicUrl to bgmusic_url.
        params.put("works_id", workId);
        params.put("audio_url", outputUrl);
        params.put("audio_size", fileSize);
        params.put("bgmusic_url", bgMusicUrl);
        return new RequestParams().toJson(params);
    }

    @Override
    public Response createDefaultResponse() {
        return new BaseResponse();
    }

    @Override
    public ResponseParser<? extends Response> getResponseParser() {
        return new BaseResponseParser();
    }
}
