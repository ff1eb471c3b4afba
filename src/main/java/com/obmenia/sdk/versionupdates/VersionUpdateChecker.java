/*
 * Asks the server for the newest version of the app and offers an update dialog when it is higher
 * than the installed versionCode. Confirming starts DownLoadService with the URL and type "apk",
 * shows a progress dialog and registers this object on the default EventBus. DownloadProgress
 * events then move the bar on the main thread; progress 100 closes the dialog, whose dismiss
 * listener unregisters. The singleton keeps only the current progress dialog. With force 1,
 * neither dialog can be cancelled and the prompt has no "later" button.
 */
package com.obmenia.sdk.versionupdates;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.net.http.Callback;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.service.DownLoadService;
import com.obmenia.sdk.utils.HttpUtils;
import com.obmenia.sdk.versionupdates.bean.DownloadProgress;
import com.obmenia.sdk.versionupdates.bean.VersionResult;
import de.greenrobot.event.EventBus;

/**
 * 版本检查：服务端有更高的 versionCode 时提示更新，确认后由 DownLoadService 下载并显示进度。
 * 强制更新（force 1）的提示和进度框都不能取消。
 */
public class VersionUpdateChecker {

    private static final String VERSION_URL = "http://sdk.example/api/version.php";

    private static VersionUpdateChecker instance;
    /**
     * Set while a download is shown; null before the first download and after progress reaches
     * 100.
     */
    private ProgressDialog progressDialog;

    public static VersionUpdateChecker getInstance() {
        if (instance == null) {
            instance = new VersionUpdateChecker();
        }
        return instance;
    }

    public void check(final Activity activity) {
        if (activity == null) {
            return;
        }
        // Read once before the request, so the same number is sent and then compared with the
        // reply.
        final int versionCode = getVersionCode(activity);
        HttpUtils.getInstance().post().url(VERSION_URL)
                .addParams("appid", BaseInfo.gAppId)
                .addParams("channel", BaseInfo.gChannelId)
                .addParams("version_code", "" + versionCode)
                .build()
                .execute(new Callback<VersionResult>(VersionResult.class) {
                    @Override
                    protected void onNext(VersionResult result) {
                        VersionResult.Info info = result.getInfo();
                        // Example: installed 12 and server 13 with a URL shows the dialog. Server
                        // 12, an empty URL, or an activity that is finishing when the reply
                        // arrives only logs.
                        if (info != null && info.getVersion_code() > versionCode && !TextUtils.isEmpty(info.getUrl())
                                && !activity.isFinishing()) {
                            showUpdateDialog(activity, info);
                        } else {
                            Log.i("version is newest : " + versionCode);
                        }
                    }

                    @Override
                    protected void onError(int code, String msg, String raw) {
                        // A failed check stays silent for the user, and the installed version
                        // keeps running.
                        Log.e("version check : " + msg);
                    }
                });
    }

    private int getVersionCode(Activity activity) {
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            return info.versionCode;
        } catch (Exception e) {
            // 0 when the package info cannot be read, so any positive server version_code then
            // counts as newer.
            return 0;
        }
    }

    private void showUpdateDialog(final Activity activity, final VersionResult.Info info) {
        // Only the value 1 forces the update; any other value leaves both dialogs cancelable.
        final boolean force = info.getForce() == 1;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("发现新版本" + (TextUtils.isEmpty(info.getVersion_name()) ? "" : " " + info.getVersion_name()))
                .setMessage(TextUtils.isEmpty(info.getContent()) ? "是否下载更新？" : info.getContent())
                .setCancelable(!force)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startDownload(activity, info.getUrl(), force);
                    }
                });
        if (!force) {
            // A null listener just closes the dialog.
            builder.setNegativeButton("以后再说", null);
        }
        builder.show();
    }

    private void startDownload(Activity activity, String url, boolean force) {
        activity.startService(new Intent(activity, DownLoadService.class)
                .putExtra("downloadTaskId", url)
                .putExtra("downloadTaskType", "apk"));
        progressDialog = new ProgressDialog(activity);
        progressDialog.setTitle("正在下载");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Max 100 matches the percent carried by DownloadProgress, so values go to setProgress
        // unchanged.
        progressDialog.setMax(100);
        progressDialog.setCancelable(!force);
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Unregistering on any dismissal, a user cancel included, stops further progress
                // events from reaching this object.
                if (EventBus.getDefault().isRegistered(VersionUpdateChecker.this)) {
                    EventBus.getDefault().unregister(VersionUpdateChecker.this);
                }
            }
        });
        progressDialog.show();
        // Registered after the dialog exists, so the first event finds it; the check avoids a
        // second registration, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * EventBus calls this by its name on the main thread for each posted DownloadProgress while
     * this object is registered.
     */
    public void onEventMainThread(DownloadProgress downloadProgress) {
        if (progressDialog == null) {
            return;
        }
        progressDialog.setProgress(downloadProgress.getProgress());
        // 100 arrives only for a finished download, since UpdateManager caps ongoing progress at
        // 99.
        if (downloadProgress.getProgress() == 100) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
