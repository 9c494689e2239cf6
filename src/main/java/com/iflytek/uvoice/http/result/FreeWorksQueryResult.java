package com.iflytek.uvoice.http.result;

import com.iflytek.domain.network.BaseResponse;

/**
 * 免费作品额度查询，只看应答状态
 */
public class FreeWorksQueryResult extends BaseResponse {
}
