/*
 * Issues a GetRequest to a URL supplied by the caller, under the name report_url, with null as the
 * middle constructor argument. The parser ignores status, body and headers.
 */
package com.iflytek.uvoice.http.request;

import com.iflytek.domain.network.BaseResponse;
import com.iflytek.http.core.BaseHttpRequest;
import com.iflytek.http.core.GetRequest;
import com.iflytek.http.core.Response;
import com.iflytek.http.core.ResponseParser;

import java.util.Map;

/**
 * 访问广告给出的上报地址（曝光、点击、唤起），不关心应答内容
 */
public class ReportUrlRequest extends GetRequest {

    public ReportUrlRequest(String url) {
        super(url, null, "report_url");
    }

    @Override
    public Response createDefaultResponse() {
        return new BaseResponse();
    }

    @Override
    public ResponseParser<? extends Response> getResponseParser() {
        // Every reply, whatever its status code or data, yields a fresh empty BaseResponse, so no
        // parsing step can fail on its content.
        return new ResponseParser<Response>() {
            @Override
            public Response parseResult(BaseHttpRequest request, int statusCode, long networkTimeMs, byte[] data, Map<String, String> responseHeaders) {
                return new BaseResponse();
            }
        };
    }
}
