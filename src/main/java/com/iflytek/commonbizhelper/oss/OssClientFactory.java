/*
 * Builds an Alibaba OSS client that signs requests with a plain access key id and secret, and
 * returns null instead of a client when the endpoint, key id or secret fails
 * StringUtil.isNotBlank.
 */
package com.iflytek.commonbizhelper.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.iflytek.common.util.StringUtil;

/**
 * OSS客户端工厂
 */
public class OssClientFactory {

    public static OSSClient createClient(final Context context,
                                         final String endpoint,
                                         final String accessKeyId,
                                         final String accessKeySecret){
        OSSClient client = null;
        if(StringUtil.isNotBlank(endpoint) && StringUtil.isNotBlank(accessKeyId) && StringUtil.isNotBlank(accessKeySecret)) {
            OSSPlainTextAKSKCredentialProvider credentialProvider = new OSSPlainTextAKSKCredentialProvider(accessKeyId, accessKeySecret);
            client = new OSSClient(context, endpoint, credentialProvider);
        }
        return client;
    }
}
