/*
 * Runs a download through the UpdateManager singleton and relays its progress. onStartCommand
 * reads the task id and type from the intent extras, registers a DownloadObserver on the downloads
 * content URI, and starts the download. The observer is built with the main-looper handler, and
 * each handler message whose what is 1 fetches the current DownloadProgress and posts it on the
 * default EventBus. The service stops itself when progress reaches 100 or the download reports
 * finished, and onDestroy unregisters the observer and releases the manager.
 */
package com.obmenia.sdk.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.obmenia.sdk.versionupdates.DownloadObserver;
import com.obmenia.sdk.versionupdates.UpdateManager;
import com.obmenia.sdk.versionupdates.bean.DownloadProgress;
import de.greenrobot.event.EventBus;

public class DownLoadService
  extends Service
{
  private DownloadObserver observer;
  /**
   * Bound to the main looper, so progress is read and posted on the main thread whichever thread
   * the observer sends from.
   */
  public Handler handler = new Handler(Looper.getMainLooper())
  {
    public void handleMessage(Message msg)
    {
      super.handleMessage(msg);
      if (msg.what == 1)
      {
        DownloadProgress downloadProgress = UpdateManager.getInstance().getDownloadProgress();
        if (downloadProgress != null)
        {
          EventBus.getDefault().post(downloadProgress);
          // Only an exact 100 ends the task; any lower value keeps the observer registered for
          // later changes.
          if (downloadProgress.getProgress() == 100) {
            DownLoadService.this.stopTask();
          }
        }
      }
    }
  };
  private String taskId;
  private String taskType;
  
  public IBinder onBind(Intent intent)
  {
    // Returning null means clients cannot bind; the service is only started.
    return null;
  }
  
  public void onCreate()
  {
    super.onCreate();
  }
  
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    // With a null intent no observer is registered and no download starts; only the superclass
    // result is returned.
    if (intent != null)
    {
      registerObserver();
      this.taskId = intent.getStringExtra("downloadTaskId");
      this.taskType = intent.getStringExtra("downloadTaskType");
      UpdateManager.getInstance().startDownload(this, this.taskId, this.taskType, new UpdateManager.TaskCallback()
      {
        public void onDownloadFinished()
        {
          DownLoadService.this.stopTask();
        }
        
        // A stopped download only halts the observer's queries; the observer stays registered and
        // the service keeps running.
        public void onDownloadStopped()
        {
          if (DownLoadService.this.observer != null) {
            DownLoadService.this.observer.stopQuery();
          }
        }
      });
    }
    return super.onStartCommand(intent, flags, startId);
  }
  
  private void stopTask()
  {
    // The observer is released before it is unregistered and nulled, then stopSelf leads on to
    // onDestroy.
    if (this.observer != null) {
      this.observer.release();
    }
    unregisterObserver();
    stopSelf();
  }
  
  private void unregisterObserver()
  {
    if (this.observer != null)
    {
      getContentResolver().unregisterContentObserver(this.observer);
      this.observer = null;
    }
  }
  
  private void registerObserver()
  {
    // An observer left from an earlier start command is unregistered before it is replaced.
    unregisterObserver();
    this.observer = new DownloadObserver(this.handler);
    if (this.observer != null) {
      getContentResolver().registerContentObserver(Uri.parse("content://downloads/my_downloads"), false, this.observer);
    }
  }
  
  public void onDestroy()
  {
    super.onDestroy();
    // Does nothing if stopTask already ran, because unregistering nulls the field.
    unregisterObserver();
    UpdateManager.getInstance().release();
  }
}
