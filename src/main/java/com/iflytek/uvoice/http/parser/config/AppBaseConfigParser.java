package com.iflytek.uvoice.http.parser.config;

import com.iflytek.uvoice.http.result.config.AppBaseConfigResult;
import com.iflytek.uvoice.http.parser.JsonResultParser;

/**
 * The body's keys are the result's field names.
 */
public class AppBaseConfigParser extends JsonResultParser {
    public AppBaseConfigParser() {
        super(AppBaseConfigResult.class);
    }
}
