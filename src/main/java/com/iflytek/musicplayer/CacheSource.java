/*
 * Describes a remote track that is played through a local proxy server. For a non-blank URL, the
 * constructor starts a ProxyServer with the given key and log path and the app's external cache
 * directory, and keeps the proxy's URL as the source name. Two cache sources match when their
 * original URLs are equal.
 */
package com.iflytek.musicplayer;

import android.content.Context;

import com.iflytek.common.system.AppPathManager;
import com.iflytek.common.util.StringUtil;
import com.iflytek.uvoice.common.log.Logger;
import com.iflytek.musicplayer.proxy.ProxyServer;

public class CacheSource extends MediaSource {
    private String url;
    private String proxyUrl;
    private ProxyServer proxy;

    public CacheSource(Context context, String url, String key, String logPath) {
        this.url = url;
        // With a blank URL no proxy is started, so proxyUrl and getName stay null.
        if (StringUtil.isNotBlank(this.url)) {
            this.proxy = new ProxyServer();
            this.proxy.start(key, this.url, logPath, 1024, 500, 200, context, true, "user", "123", false, false, AppPathManager.findExternalCacheDir(context).getPath(), context.getString(ResIds.StringIds.delay_dc));
            this.proxyUrl = this.proxy.getProxyUrl();
        }
        Logger.debug("devtag", "mProxyUrl" + this.proxyUrl);
    }

    public SourceType getType() {
        return SourceType.TYPE_CACHE;
    }

    public PlayerType getMediaType() {
        return PlayerType.TYPE_CACHE;
    }

    @Override
    protected boolean sourceMatches(MediaSource rhs) {
        boolean ret = false;
        if (rhs == null || !(rhs instanceof CacheSource))
            ret = false;
        else {
            // The comparison uses the original URLs, not the proxy URLs that getName returns.
            ret = url.equals(((CacheSource) rhs).url);
        }
        return ret;
    }

    public String getName() {
        return this.proxyUrl;
    }

    public boolean isPrefetch() {
        return true;
    }
}
