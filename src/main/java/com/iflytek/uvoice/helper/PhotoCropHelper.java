/*
 * Runs an image flow for a caller Activity: pick an image, copy it to a local JPEG, open
 * TouchClipImgActivity with the poi and its size, then decode the clipped file and hand it to the
 * CropCallback. pickImage or cropImage stores the activity, paths, request tag, poi and tempFile.
 * The caller forwards its onActivityResult here, and that method reads the stored state, so each
 * new call overwrites the previous flow. cropImage skips picking when a non-empty source file
 * already exists. All decoding goes through decodeBitmap, which retries at a smaller size when
 * memory runs out.
 */
package com.iflytek.uvoice.helper;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import com.iflytek.addubbing.R;
import com.iflytek.common.device.camera.CameraDirUtil;
import com.iflytek.common.system.AppPathManager;
import com.iflytek.common.util.StringUtil;
import com.iflytek.commonbizhelper.cropimage.TouchClipImgActivity;
import com.iflytek.domain.bean.videocreate.Poi_data;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 照片裁剪
 */
public class PhotoCropHelper {

    /**
     * Request codes matched in onActivityResult; RESULT_START_CROP is handled there but this class
     * never starts a request with it.
     */
    private static final int RESULT_START_CROP = 501;
    private static final int RESULT_CROP = 502;
    private static final int RESULT_PICK = 503;
    private Activity activity;
    /**
     * Local copy of the picked image that is given to the clip screen; when blank at pick time, a
     * timestamped file in the crop image directory is used and then kept for later picks.
     */
    private String croppedPath;
    private String outputPath;
    private String requestTag;
    private Poi_data.Poi poi;
    private CropCallback callback;
    /**
     * Set to outputPath when a pick or crop starts; onActivityResult treats null as no flow
     * started and decodes this file as the clip result.
     */
    private File tempFile = null;

    public PhotoCropHelper(CropCallback callback) {
        this.callback = callback;
    }

    /**
     * poi must be non-null, since its size is read here; a width or height that is not positive is
     * set to 594 or 339 in the caller's object. A null activity or blank outputPath does nothing,
     * and any exception while building or starting the picker shows the cant_open_DCIM toast.
     */
    public void pickImage(Activity activity, String requestTag, Poi_data.Poi poi, String outputPath) {
        if (activity != null && !StringUtil.isBlank(outputPath)) {
            this.activity = activity;
            this.outputPath = outputPath;
            this.requestTag = requestTag;
            this.poi = poi;
            if (this.poi.width <= 0) {
                this.poi.width = 594;
            }
            if (this.poi.height <= 0) {
                this.poi.height = 339;
            }
            try {
                Intent intent = createPickIntent();
                activity.startActivityForResult(intent, RESULT_PICK);
            }
            catch (Exception e) {
                showToast(R.string.cant_open_DCIM);
            }
        }
    }

    /**
     * Uses ACTION_PICK on external images or ACTION_GET_CONTENT for any image type, as
     * CameraDirUtil.useGetContent decides, and sets tempFile as a side effect.
     */
    private Intent createPickIntent() {
        Intent intent = null;
        tempFile = new File(outputPath); // 相册选取
        if (!CameraDirUtil.useGetContent()) {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        else {
            intent = new Intent(Intent.ACTION_GET_CONTENT, null);
            intent.setType("image/*");
        }
        return intent;
    }

    /**
     * Clips an existing file directly and returns silently if croppedPath is missing or empty; poi
     * must be non-null, and requestTag and poi are passed straight through without being stored.
     */
    public void cropImage(Activity activity, String requestTag, Poi_data.Poi poi, String croppedPath, String outPutPath) {
        if (activity != null && !StringUtil.isBlank(croppedPath) && !StringUtil.isBlank(outPutPath)) {
            this.activity = activity;
            this.croppedPath = croppedPath;
            this.outputPath = outPutPath;
            File file = new File(this.croppedPath);
            if (!file.exists() || file.length() <= 0) {
                return;
            }

            tempFile = new File(outPutPath);
            if (poi.width <= 0) {
                poi.width = 594;
            }
            if (poi.height <= 0) {
                poi.height = 339;
            }
            TouchClipImgActivity.start(this.activity, requestTag, poi, croppedPath, outPutPath, RESULT_CROP); // 剪裁图片
        }
    }

    private void showToast(int resId) {
        if (activity != null) {
            Toast.makeText(activity.getApplicationContext(), resId, Toast.LENGTH_LONG).show();
        }
    }

    // ---------------------BEGIN OF 图片剪辑核心处理---------------------

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled, so a cancelled picker or clip screen ends the flow without a
        // toast.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == RESULT_START_CROP) {
                if (tempFile == null) {
                    showToast(R.string.start_crop_failed);
                }
                else {
                    // outputPath is passed as both paths, so that file is clipped in place.
                    TouchClipImgActivity.start(activity, requestTag, poi, outputPath, outputPath, RESULT_CROP);
                }
            }
            else if(requestCode == RESULT_PICK){
                if (tempFile == null) {
                    showToast(R.string.start_crop_failed);
                }
                else {
                    if(data != null){
                        // Both branches handle the returned URI the same way; the split follows
                        // the kind of intent createPickIntent built.
                        if (!CameraDirUtil.useGetContent()) {
                            try {
                                Uri originalUri = data.getData();
                                // The image is re-encoded as JPEG at quality 100 into croppedPath,
                                // so the clip screen gets a local file rather than a content URI.
                                Bitmap photo = decodeBitmap(originalUri);
                                if (StringUtil.isBlank(croppedPath)) {
                                    croppedPath = AppPathManager.getInstance().getCropImgDir() + createFileName();
                                }
                                File tempfile = new File(croppedPath);
                                FileOutputStream bos = new FileOutputStream(tempfile);
                                try {
                                    if (photo != null) {
                                        photo.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                                        photo.recycle();
                                    } else {
                                        // With no bitmap, the method returns without opening the
                                        // clip screen; the finally block still closes the stream.
                                        return;
                                    }
                                } finally {
                                    bos.close();
                                }
                            } catch (Exception e) {
                                // Any failure while decoding or writing shows start_crop_failed
                                // and ends the flow here.
                                e.printStackTrace();
                                showToast(R.string.start_crop_failed);
                                return;
                            }

                            TouchClipImgActivity.start(activity, requestTag, poi, croppedPath, outputPath, RESULT_CROP);
                        }else{
                            try {
                                Uri originalUri = data.getData();
                                Bitmap photo = decodeBitmap(originalUri);
                                if (StringUtil.isBlank(croppedPath)) {
                                    croppedPath = AppPathManager.getInstance().getCropImgDir() + createFileName();
                                }
                                File tempfile = new File(croppedPath);
                                FileOutputStream bos = new FileOutputStream(tempfile);
                                try {
                                    if (photo != null) {
                                        photo.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                                        photo.recycle();
                                    } else {
                                        return;
                                    }
                                } finally {
                                    bos.close();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                showToast(R.string.start_crop_failed);
                                return;
                            }

                            TouchClipImgActivity.start(activity, requestTag, poi, croppedPath, outputPath, RESULT_CROP);
                        }
                    }
                }
            }
            else if (requestCode == RESULT_CROP) {
                if (tempFile == null) {
                    showToast(R.string.start_crop_failed);
                }
                else {
                    // 处理返回结果
                    Bitmap bmp = decodeBitmap(Uri.fromFile(tempFile));
                    if (bmp != null && callback != null) {
                        // The callback gets croppedPath and outputPath in the order they were
                        // passed to TouchClipImgActivity. Nothing is called if decoding failed or
                        // no callback was set.
                        callback.onImageReady(bmp, croppedPath, outputPath);
                    }
                }
            }
        }
    }

    private String createFileName() {
        // The quoted IMG is literal, so names are IMG_ followed by date and time digits and then
        // .jpg.
        SimpleDateFormat format = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss", Locale.getDefault());
        Date timesnow = new Date(System.currentTimeMillis());
        return format.format(timesnow) + ".jpg";
    }

    /**
     * 从uri解码图片，内存不足时以缩小的尺寸重新解码
     */
    private Bitmap decodeBitmap(Uri uri) {
        Bitmap bitmap = null;
        ContentResolver resolver = activity.getContentResolver();
        InputStream input = null;
        boolean bitmapOutOfMemory = false;
        try {
            // The first attempt decodes at full size in ARGB_8888, four bytes per pixel.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inPurgeable = true;
            options.inInputShareable = true;
            try {
                input = resolver.openInputStream(uri);
                bitmap = BitmapFactory.decodeStream(input, null, options);
            }
            catch (FileNotFoundException e) {
                e.printStackTrace();
                return null;
            }
            catch (OutOfMemoryError e) {
                // Only running out of memory leads to the retry; a missing file has already
                // returned null, without a toast.
                bitmapOutOfMemory = true;
            }
            if (bitmapOutOfMemory) {
                try {
                    // 只有第一次已打开流时才重新打开
                    if (input != null) {
                        try {
                            input.close();
                        }
                        catch (IOException e) {
                            e.printStackTrace();
                        }
                        input = null;
                        // The first stream may be partly read, so the retry opens a new one.
                        input = resolver.openInputStream(uri);
                    }
                    options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    options.inPurgeable = true;
                    options.inInputShareable = true;
                    // Each side is cut by 4, so a 4000 by 3000 photo decodes as 1000 by 750, a
                    // sixteenth of the pixels.
                    options.inSampleSize = 4; // 缩小1/4
                    bitmap = BitmapFactory.decodeStream(input, null, options);
                }
                catch (FileNotFoundException e) {
                    e.printStackTrace();
                    bitmap = null;
                }
                catch (OutOfMemoryError e) {
                    // A second out-of-memory failure gives up; the finally block still closes the
                    // stream.
                    showToast(R.string.get_pic_failed);
                    return null;
                }
            }
            if (bitmap == null) {
                showToast(R.string.get_pic_failed);
            }
        }
        finally {
            // Closes whichever stream is open, including after the early returns above.
            if (input != null) {
                try {
                    input.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    // ---------------------END OF 图片剪辑核心处理---------------------

    /**
     * 裁剪完成回调接口
     */
    public interface CropCallback {

        /**
         * Called on the RESULT_CROP path with the decoded clip result and the two paths used for
         * clipping.
         */
        void onImageReady(Bitmap bmp, String cropedImgPath, String srcImgPath);
    }

}
