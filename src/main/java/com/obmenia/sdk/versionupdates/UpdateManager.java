/*
 * Queues one download with the system DownloadManager and reports its state when polled.
 * startDownload stores the application context, file type and callback, and keeps the id of the
 * queued request. Each getDownloadProgress call then queries that id and turns bytes into a
 * percent. The first poll that sees success runs onFinished, which opens the installer for an apk
 * and calls onDownloadFinished. A new startDownload replaces the id, type and callback of the last
 * one.
 */
package com.obmenia.sdk.versionupdates;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.versionupdates.bean.DownloadProgress;

/**
 * 新版本下载：交给系统 DownloadManager，进度由 DownLoadService 的观察者来读。taskId 是下载地址，
 * taskType 是文件类型（"apk" 下载完后打开安装界面）。
 */
public class UpdateManager {

    private static final String APK = "apk";
    private static final String APK_MIME = "application/vnd.android.package-archive";

    private static UpdateManager instance;
    private Context context;
    private DownloadManager downloadManager;
    /**
     * -1 means nothing is queued; getDownloadProgress returns null while it holds.
     */
    private long downloadId = -1;
    private String taskType;
    private TaskCallback callback;
    /**
     * Set by the first successful poll so that the installer and callback run once per download;
     * startDownload clears it.
     */
    private boolean finished;

    public interface TaskCallback {
        void onDownloadFinished();

        void onDownloadStopped();
    }

    public static UpdateManager getInstance() {
        if (instance == null) {
            instance = new UpdateManager();
        }
        return instance;
    }

    public void startDownload(Context ctx, String taskId, String taskType, TaskCallback callback) {
        // The application context outlives the calling activity and is kept for the installer
        // launch.
        this.context = ctx.getApplicationContext();
        this.taskType = taskType;
        this.callback = callback;
        this.finished = false;
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        try {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(taskId));
            // The notification uses the app's label as its title and stays after completion.
            request.setTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()));
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            if (APK.equals(taskType)) {
                // Declaring the apk MIME type lets the system treat the finished file as a
                // package.
                request.setMimeType(APK_MIME);
            }
            // The timestamp gives each download a new file in the app's external Downloads folder;
            // only apk tasks get an extension.
            request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS,
                    "update_" + System.currentTimeMillis() + (APK.equals(taskType) ? ".apk" : ""));
            downloadId = downloadManager.enqueue(request);
        } catch (Exception e) {
            Log.e("startDownload : " + e.getMessage());
            downloadId = -1;
            // A malformed URL or a missing download service ends here; the -1 id keeps later polls
            // returning null.
            callback.onDownloadStopped();
        }
    }

    /**
     * Reads the download's state. A finished download reports 100 and, once, tells the callback
     * (and opens the installer for an apk); a failed one tells onDownloadStopped.
     */
    public DownloadProgress getDownloadProgress() {
        if (downloadManager == null || downloadId == -1) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
            // No row means the download was removed, and the caller gets null as for any
            // unreadable state.
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            long done = getLong(cursor, DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
            long total = getLong(cursor, DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
            int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            if (status == DownloadManager.STATUS_SUCCESSFUL) {
                onFinished();
                return new DownloadProgress(100);
            }
            // A failed download calls onDownloadStopped and returns null.
            if (status == DownloadManager.STATUS_FAILED) {
                if (callback != null) {
                    callback.onDownloadStopped();
                }
                return null;
            }
            // The total stays -1 until the server gives a size, and then the percent is 0.
            // Example: 3,500,000 of 7,000,000 bytes gives 50; the product is a long, so large
            // files do not overflow.
            int progress = total > 0 ? (int) (done * 100 / total) : 0;
            // 100 is kept for the finished state.
            return new DownloadProgress(Math.min(progress, 99));
        } catch (Exception e) {
            Log.e("getDownloadProgress : " + e.getMessage());
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private long getLong(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        // A missing column reads as 0 rather than failing the query.
        return index < 0 ? 0 : cursor.getLong(index);
    }

    private void onFinished() {
        if (finished) {
            return;
        }
        finished = true;
        if (APK.equals(taskType)) {
            // Null when the file is not available; in that case no installer opens, but the
            // callback still runs.
            Uri uri = downloadManager.getUriForDownloadedFile(downloadId);
            if (uri != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, APK_MIME);
                // NEW_TASK is needed because the activity is started from the application context;
                // the read grant lets the installer open the content URI.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    context.startActivity(intent);
                } catch (Exception e) {
                    Log.e("install : " + e.getMessage());
                }
            }
        }
        if (callback != null) {
            callback.onDownloadFinished();
        }
    }

    public void release() {
        callback = null;
    }
}
