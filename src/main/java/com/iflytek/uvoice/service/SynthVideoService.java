/*
 * Turns a SynthParam into a finished video as a started service. A "synth" command starts two
 * threads: one encodes the video, using the MediaCodec encoder or an AVI fallback through
 * MovUser.MakeVideo, and the other mixes the audio sources. Each thread records its outcome in
 * videoResult or audioResult and then calls the synchronized mixWhenReady. That method muxes both
 * files into the output once both have succeeded, or reports failure as soon as either fails; the
 * handled flag keeps this to one time per run. Progress and results go out as broadcasts with the
 * actions synthtype, updateprogress, synthvideo and mix.
 */
package com.iflytek.uvoice.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.iflytek.common.system.AppPathManager;
import com.iflytek.common.util.FileUtil;
import com.iflytek.common.util.StringUtil;
import com.iflytek.common.util.UuidGenerator;
import com.iflytek.fastcv.MovUser;
import com.iflytek.uvoice.UVoiceApplication;
import com.iflytek.uvoice.create.video.encode.MediaMixer;
import com.iflytek.uvoice.create.video.encode.SynthParam;
import com.iflytek.uvoice.create.video.encode.VideoEncoder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 视频合成服务,合成视频,合成音频,合并音视频
 *
 */
public class SynthVideoService extends Service implements VideoEncoder.ProgressListener{
    /**
     * -1 means not finished, 1 means success and 2 means failure; audioResult uses the same codes.
     */
    private int videoResult = -1;
    /**
     * Written by the video thread and read in mixWhenReady for the mux: "h264" for MediaCodec,
     * "avi" for the fallback.
     */
    private String videoExtension;
    private String audioPath;
    private String videoPath;
    private int audioResult = -1;
    /**
     * Set once mixWhenReady has acted on an outcome, so the other thread's later call returns at
     * once.
     */
    private boolean handled;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, or an action other than "synth", starts nothing.
        String action = intent != null ? intent.getStringExtra("action") : null;
        if ("synth".equals(action)) {
            SynthParam synthParam = (SynthParam) intent.getSerializableExtra("synthparam");
            if (synthParam != null) {
                startSynthesis(synthParam);
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 开始合成
     */
    private void startSynthesis(final SynthParam synthParam) {
        // Reset before the threads start so a new run does not see the results of an earlier one.
        audioResult = videoResult = -1;
        handled = false;
        // 合成视频
        Runnable synthVideoRunnable = new Runnable() {
            @Override
            public void run() {
                //缩放比
                float xscale = 640 / 1280.0F;

                //设置视频扩展名,预设为h264
                videoExtension = "h264";

                //视频文件名
                String videoName = UuidGenerator.generate() + "." + videoExtension;
                videoPath = synthParam.outputDir + videoName;
                long startTime = System.currentTimeMillis();

                //判断是否支持mediacodec编码
                boolean isMediaCodecEncode = isMediaCodecSupported();
                VideoEncoder videoEncoder = null;
                if(isMediaCodecEncode){
                    videoEncoder = new VideoEncoder();
                    // start can still fail. In that case the fallback runs and the synthtype
                    // broadcast carries false.
                    isMediaCodecEncode = videoEncoder.start(UVoiceApplication.getInstance(), 640, 360, SynthVideoService.this);
                }
                Intent intent = new Intent("synthtype");
                intent.putExtra("mediacodec", isMediaCodecEncode);
                sendBroadcast(intent);

                int ret = -1;
                if(isMediaCodecEncode){
                    ret = videoEncoder.synthesize(synthParam, xscale, videoPath);
                }else{
                    // The fallback writes an AVI under a fresh name, replacing the h264 path
                    // chosen above.
                    videoExtension = "avi";
                    videoName = UuidGenerator.generate() + "." + videoExtension;
                    videoPath = synthParam.outputDir + videoName;
                    ret = MovUser.MakeVideo(synthParam.videoSource, synthParam.videoTimeline, synthParam.videoEffects, synthParam.duration,synthParam.outputDir, videoName, "errmsg",synthParam.videoTemplate, getWatermarkPath(SynthVideoService.this, synthParam.watermark), synthParam.watermark, 480 / 1280.0F);
                }

                long endTime = System.currentTimeMillis();
                Log.e("", "synthvideo time = " + (endTime - startTime));

                // A return of 0 counts as success on either encoding path.
                if (ret == 0) {
                    videoResult = 1;
                } else {
                    videoResult = 2;
                }
                // Called after videoResult is set, so whichever thread finishes last sees both
                // outcomes.
                mixWhenReady(synthParam);
            }
        };

        new Thread(synthVideoRunnable).start();

        // 合成音频
        Runnable synthAudioRunnable = new Runnable() {
            @Override
            public void run() {
                long startTime = System.currentTimeMillis();
                MediaMixer mixUtil = new MediaMixer();
                audioPath = mixUtil.mixAudio(synthParam.audioSources, synthParam.outputDir, synthParam.outputDir);
                long endTime = System.currentTimeMillis();
                Log.e("", "synthaudio time = " + (endTime - startTime));

                // A blank returned path counts as an audio failure.
                if (StringUtil.isNotBlank(audioPath)) {
                    audioResult = 1;
                } else {
                    audioResult = 2;
                }
                mixWhenReady(synthParam);
            }
        };

        new Thread(synthAudioRunnable).start();
    }

    /**
     * 视频和音频都已经合成完毕,开始合并
     */
    private synchronized void mixWhenReady(SynthParam synthParam) {
        // Both threads call this; only the first call that finds the outcome handles it.
        if (handled) {
            return;
        }
        // Example: video 1 and audio still -1 match neither branch, so handled stays false and the
        // audio thread's later call does the mux.
        if (audioResult == 1 && videoResult == 1) {
            handled = true;
            long startTime = System.currentTimeMillis();

            // Result 0 is broadcast as synthvideo before muxing starts; the mux outcome follows in
            // a separate mix broadcast.
            notifyVideoResult(0);
            MediaMixer mixUtil = new MediaMixer();
            int mixResult = mixUtil.muxVideo(videoPath, audioPath, synthParam.outputDir, videoExtension, synthParam.outputDir + synthParam.outputName);
            long endTime = System.currentTimeMillis();
            Log.e("", "mix time = " + (endTime - startTime));

            notifyMixResult(mixResult);

            // 合并结束，删除原视频
            if (mixResult == 0) {
                FileUtil.delete(videoPath);
            }
        } else if (audioResult == 2 || videoResult == 2) {// 有一个失败则通知合成失败
            handled = true;
            // Only the synthvideo failure is broadcast here; no mix broadcast follows.
            notifyVideoResult(-1);
        }
    }

    /**
     * 发送合成视频结果的广播
     */
    private void notifyVideoResult(int result) {
        Intent intent = new Intent("synthvideo");
        intent.putExtra("result", result);
        sendBroadcast(intent);
    }

    /**
     * 发送合并结果的广播
     */
    private void notifyMixResult(int result) {
        Intent intent = new Intent("mix");
        intent.putExtra("result", result);
        sendBroadcast(intent);
    }


    /**
     * 获取水印文件路径，需要水印时把assets中的水印图片复制过去
     */
    public static String getWatermarkPath(Context context, boolean waterMarkPath) {
        String watermarkFilename= AppPathManager.getInstance().getConfigDir() + "watermark.png";
        if (waterMarkPath) {
            File f = new File(watermarkFilename);
            if (!f.exists() || f.length() <= 0) {
                // An existing empty file is deleted before it is written again.
                if(f.exists()) f.delete();
                FileOutputStream os = null;
                InputStream fl = null;
                try {
                    os = new FileOutputStream(f);
                    fl = context.getAssets().open("drawable/watermark.png");
                    if(fl != null) {
                        byte[] bytes = new byte[1024];
                        int size = 0;
                        while ((size = fl.read(bytes)) > 0) {
                            os.write(bytes, 0, size);
                        }
                        os.flush();
                        os.close();
                        fl.close();
                    }
                } catch (FileNotFoundException e) {
                    f.delete();
                } catch (IOException e) {
                    f.delete();
                } finally {
                    // Closes both streams when an exception skipped the close calls above. Errors
                    // from close are ignored.
                    try {
                        if (os != null) os.close();
                    } catch (IOException e) {
                    }
                    try {
                        if (fl != null) fl.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        return watermarkFilename;
    }

    @Override
    public void onProgress(int progressValue) {
        Intent intent = new Intent("updateprogress");
        intent.putExtra("progress", progressValue);
        sendBroadcast(intent);
    }

    /**
     * MediaCodec encoding is treated as available on every device except those whose manufacturer
     * is "SPRD".
     */
    private boolean isMediaCodecSupported() {
        boolean isSupported;
        if("SPRD".equals(Build.MANUFACTURER)){
            isSupported = false;
        }else{
            isSupported = true;
        }

        return isSupported;
    }
}
