/*
 * Wraps PhotoCropHelper so callers pick or re-crop an image by giving only a target width and
 * height. Both calls pack that size into a Poi_data.Poi and pass it on with a null first argument.
 * The crop result reaches the listener given at construction.
 */
package com.iflytek.uvoice.helper;

import android.app.Activity;
import android.content.Intent;

import com.iflytek.domain.bean.videocreate.Poi_data;

/**
 * 视频素材图片的选取和裁剪：按素材的宽高经PhotoCropHelper完成，结果回调onImageReady
 */
public class ImageProcessHelper {

    public interface ImageProcessListener extends PhotoCropHelper.CropCallback {
    }

    private final PhotoCropHelper cropHelper;

    public ImageProcessHelper(ImageProcessListener listener) {
        cropHelper = new PhotoCropHelper(listener);
    }

    private static Poi_data.Poi poi(int width, int height) {
        Poi_data.Poi poi = new Poi_data.Poi();
        poi.width = width;
        poi.height = height;
        return poi;
    }

    /** 从相册选图，裁剪为width x height(为0时用默认大小)后存为dstPath */
    public void pickImage(Activity activity, int width, int height, String dstPath) {
        cropHelper.pickImage(activity, null, poi(width, height), dstPath);
    }

    /** 重新裁剪原图srcPath，结果存为dstPath */
    public void editImage(Activity activity, int width, int height, String srcPath, String dstPath) {
        cropHelper.cropImage(activity, null, poi(width, height), srcPath, dstPath);
    }

    /**
     * Must be forwarded from the host activity's onActivityResult, because the pick and crop flows
     * return their results through it.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        cropHelper.onActivityResult(requestCode, resultCode, data);
    }
}
