/*
 * Appends the client's app id, version name, channel, a fixed os value and, when a user is logged
 * in, the user id to a web page address as query parameters. The address keeps its existing query.
 */
package com.iflytek.uvoice.web;

import android.content.Context;
import android.net.Uri;

import com.iflytek.common.system.AppVersionUtil;
import com.iflytek.common.util.StringUtil;
import com.iflytek.domain.config.AppConfig;
import com.iflytek.domain.user.UserManager;

/**
 * 网页地址加上客户端的公共参数（应用、版本、渠道、系统，已登录时还有用户id），供网页识别来源和用户
 */
public class H5UrlHelper {

    public static String buildUrl(String url, Context context) {
        // A blank address is returned as given instead of being parsed and extended.
        if (StringUtil.isBlank(url)) {
            return url;
        }
        Uri.Builder builder = Uri.parse(url).buildUpon();
        builder.appendQueryParameter("appid", AppConfig.appId);
        builder.appendQueryParameter("version", AppVersionUtil.getAppVersionName(context, context.getPackageName()));
        builder.appendQueryParameter("channel", AppConfig.channel);
        builder.appendQueryParameter("os", "android");
        // uid is added only for a logged-in user, so pages opened anonymously get no user
        // parameter.
        if (UserManager.getInstance().isLoggedIn()) {
            builder.appendQueryParameter("uid", UserManager.getInstance().getUserId());
        }
        return builder.build().toString();
    }
}
