package com.iflytek.uvoice.http.parser.config;

import com.iflytek.uvoice.http.result.config.App_upgradeResult;
import com.iflytek.uvoice.http.parser.JsonResultParser;

/**
 * The body's keys are the result's field names.
 */
public class AppUpgradeParser extends JsonResultParser {
    public AppUpgradeParser() {
        super(App_upgradeResult.class);
    }
}
