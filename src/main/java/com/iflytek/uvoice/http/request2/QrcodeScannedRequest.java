/*
 * Reports a scanned QR code to the server under the comm_qrcode_scanned action, sending the serial
 * number, an operation type and a resource id. The reply is read only for its base response
 * fields.
 */
package com.iflytek.uvoice.http.request2;

import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.iflytek.http.core.ResponseParser;
import com.iflytek.domain.network.AuthorizedRequest;
import com.iflytek.domain.network.BaseResponse;
import com.iflytek.domain.network.BaseResponseParser;
import com.iflytek.domain.network.ParamMap;
import com.iflytek.domain.network.RequestParams;

/**
 * 发送二维码内容扫描结果
 */
public class QrcodeScannedRequest extends AuthorizedRequest {
    private String serialNumber;
    private int opType;
    private String resId;

    public QrcodeScannedRequest(RequestListener l, String serialNumber, int opType, String resId) {
        super(l, "comm_qrcode_scanned");
        this.serialNumber = serialNumber;
        this.opType = opType;
        this.resId = resId;
    }

    @Override
    public Response createDefaultResponse() {
        return new BaseResponse();
    }

    @Override
    public ResponseParser<? extends Response> getResponseParser() {
        return new BaseResponseParser();
    }

    @Override
    public String buildDataJson() {
        ParamMap pm = new ParamMap();
        // Fields are sent under the wire keys sn, op_type and res_id, which differ from the field
        // names. None of the three values is checked before it is put.
        pm.put("sn", serialNumber);
        pm.put("op_type", opType);
        pm.put("res_id", resId);
        return new RequestParams().toJson(pm);
    }
}
