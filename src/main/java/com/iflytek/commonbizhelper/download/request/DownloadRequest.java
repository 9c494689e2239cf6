/*
 * Immutable description of one download: the source url and a target file formed from dir and
 * fileName.
 */
package com.iflytek.commonbizhelper.download.request;

import java.io.File;

/**
 * 一次下载：把url保存为dir目录下的fileName
 */
public class DownloadRequest {
    private final String id;
    private final String url;
    private final String fileName;
    private final String dir;

    public DownloadRequest(String id, String url, String fileName, String dir) {
        this.id = id;
        this.url = url;
        this.fileName = fileName;
        this.dir = dir;
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getFilePath() {
        // Built fresh on each call with java.io.File, e.g. dir /data/x and fileName a.mp3 give
        // /data/x/a.mp3.
        return new File(dir, fileName).getPath();
    }
}
