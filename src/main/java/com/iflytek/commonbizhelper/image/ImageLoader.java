/*
 * Static helpers over Fresco's image pipeline. toUri normalises each string to a Uri, which is
 * then either bound to a DraweeView through a new controller or prefetched into the disk cache
 * without a view. Cache clearing and size queries go straight to the pipeline. Fresco must already
 * be initialized, as CommonBizInitializer does.
 */
package com.iflytek.commonbizhelper.image;

import android.net.Uri;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.DraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.iflytek.addubbing.R;

/**
 * 基于Fresco的图片加载。地址可以是网络地址、content/res地址或本地文件路径。
 */
public class ImageLoader {

    public static void load(DraweeView view, String url) {
        load(view, url, null);
    }

    public static void load(DraweeView view, String url, ResizeOptions resizeOptions) {
        if (view == null) {
            return;
        }
        Uri uri = toUri(url);
        if (uri == null) {
            // A blank address clears the controller, so the view stops showing an earlier image.
            view.setController(null);
            return;
        }
        view.setTag(R.id.ic__uri, uri);
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                .setResizeOptions(resizeOptions)
                .build();
        // Passing the old controller lets Fresco reuse it rather than build a new one for each
        // load, and auto-play starts animated images as soon as they arrive.
        view.setController(Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(view.getController())
                .setAutoPlayAnimations(true)
                .build());
    }

    /** 加载应用内图片资源（drawable或raw，支持动图） */
    public static void loadResource(DraweeView view, int resId) {
        load(view, "res:///" + resId);
    }

    /** 预先下载到磁盘缓存 */
    public static void load(String url, Object callerContext) {
        Uri uri = toUri(url);
        if (uri != null) {
            // Fetches into the disk cache only; nothing is decoded or shown.
            Fresco.getImagePipeline().prefetchToDiskCache(ImageRequest.fromUri(uri), callerContext);
        }
    }

    public static void clearCache() {
        Fresco.getImagePipeline().clearCaches();
    }

    /** 磁盘缓存占用的字节数 */
    public static long getCacheSize() {
        ImagePipelineFactory factory = Fresco.getImagePipelineFactory();
        // Sum of both disk caches in bytes; memory caches are not counted.
        return factory.getMainFileCache().getSize() + factory.getSmallImageFileCache().getSize();
    }

    private static Uri toUri(String url) {
        if (url == null || url.trim().length() == 0) {
            return null;
        }
        if (url.startsWith("/")) {
            return Uri.parse("file://" + url);
        }
        return Uri.parse(url);
    }
}
