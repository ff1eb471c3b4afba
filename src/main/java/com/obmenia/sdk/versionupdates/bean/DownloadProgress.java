/*
 * Carries one download percent, 0 to 100, as an immutable EventBus event; 100 means finished.
 */
package com.obmenia.sdk.versionupdates.bean;

/**
 * 下载进度（0..100），DownLoadService 通过 EventBus 发出。
 */
public class DownloadProgress {
    private final int progress;

    public DownloadProgress(int progress) {
        this.progress = progress;
    }

    public int getProgress() {
        return progress;
    }
}
