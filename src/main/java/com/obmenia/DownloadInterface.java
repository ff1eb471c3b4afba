/*
 * Contract for a download plugin; callers can ask isSupportMethod before calling download.
 */
package com.obmenia;

/**
 * Plugin of type 6 (download) behind DownloadPlugin.
 */
public interface DownloadInterface {
    boolean isSupportMethod(String methodName);

    void download(String url, boolean overwriteExists, boolean showNotification);
}
