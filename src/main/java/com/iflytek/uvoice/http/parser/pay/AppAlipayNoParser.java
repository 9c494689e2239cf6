package com.iflytek.uvoice.http.parser.pay;

import com.iflytek.uvoice.http.result.pay.App_alipay_noResult;
import com.iflytek.uvoice.http.parser.JsonResultParser;

/**
 * The body's keys are the result's field names.
 */
public class AppAlipayNoParser extends JsonResultParser {
    public AppAlipayNoParser() {
        super(App_alipay_noResult.class);
    }
}
