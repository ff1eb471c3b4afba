/*
 * Turns downloads-provider change notifications into message 1 on the given handler, whose thread
 * then reads the progress; stopQuery and release stop further messages.
 */
package com.obmenia.sdk.versionupdates;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * Watches the downloads provider; every change asks the handler (message 1) to read the progress.
 */
public class DownloadObserver extends ContentObserver {

    private Handler handler;
    /**
     * Volatile because the stop calls may come from another thread than onChange.
     */
    private volatile boolean stopped;

    public DownloadObserver(Handler handler) {
        super(handler);
        this.handler = handler;
    }

    @Override
    public void onChange(boolean selfChange) {
        // Reading the field once into a local means a release between the check and the send
        // cannot leave a null handler.
        Handler h = handler;
        if (!stopped && h != null) {
            h.sendEmptyMessage(1);
        }
    }

    public void stopQuery() {
        stopped = true;
    }

    public void release() {
        stopped = true;
        handler = null;
    }
}
