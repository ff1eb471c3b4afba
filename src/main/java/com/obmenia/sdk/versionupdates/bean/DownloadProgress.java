package com.obmenia.sdk.versionupdates.bean;

/**
 * 下载进度（0..100），DownLoadService 通过 EventBus 发出。
 */
public class DownloadProgress {
    private final long downloadedBytes;
    private final long totalBytes;
    private final int progress;

    public DownloadProgress(long downloadedBytes, long totalBytes, int progress) {
        this.downloadedBytes = downloadedBytes;
        this.totalBytes = totalBytes;
        this.progress = progress;
    }

    public long getDownloadedBytes() {
        return downloadedBytes;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public int getProgress() {
        return progress;
    }
}
