/*
 * Registers a background music file with the authorized bgmusic_upload call. The constructor
 * captures md5, user id, name, duration, address and an extra field, buildDataJson maps them to
 * the server's key names, and the reply is read only as a BaseResponse.
 */
package com.iflytek.uvoice.http.request;

import com.iflytek.domain.network.AuthorizedRequest;
import com.iflytek.domain.network.BaseResponseParser;
import com.iflytek.domain.network.ParamMap;
import com.iflytek.domain.network.RequestParams;
import com.iflytek.domain.network.BaseResponse;
import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.iflytek.http.core.ResponseParser;

/**
 * 登记用户上传到存储的背景音乐（文件md5、名称、时长、地址）
 */
public class BgMusicUploadRequest extends AuthorizedRequest {
    private String md5;
    private String userId;
    private String musicName;
    /**
     * An int, unlike the five String fields, so it goes into the map as a number.
     */
    private int duration;
    private String url;
    private String ext;

    public BgMusicUploadRequest(RequestListener listener, String md5, String userId, String musicName, int duration, String url, String ext) {
        super(listener, "bgmusic_upload");
        this.md5 = md5;
        this.userId = userId;
        this.musicName = musicName;
        this.duration = duration;
        this.url = url;
        this.ext = ext;
    }

    @Override
    public String buildDataJson() {
        ParamMap params = new ParamMap();
        params.put("md5", md5);
        params.put("user_id", userId);
        params.put("music_name", musicName);
        // Local names differ from the wire keys: duration is sent as audio_duration, url as
        // audio_url, and ext as ext_field.
        params.put("audio_duration", duration);
        params.put("audio_url", url);
        params.put("ext_field", ext);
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
