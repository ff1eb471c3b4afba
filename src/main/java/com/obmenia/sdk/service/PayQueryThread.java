/*
 * Background looper thread that keeps asking the server whether a pending payment went through,
 * and keeps that order in a cache file so it can be reloaded when the thread starts again. All
 * work runs through workHandler, which is created in onLooperPrepared; each public request method
 * only posts a message and does nothing while the handler is null. Messages with what 1 to 5
 * manage the cache file and the gift lookup, while any other what is an order id hash carrying the
 * order JSON. handleMessage counts queries per hash in retryCounts and cancels after five.
 */
package com.obmenia.sdk.service;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.obmenia.BeSdk;
import com.obmenia.PayParams;
import com.obmenia.logreport.LogReporter2;
import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.model.GiftFragmentJBean;
import com.obmenia.sdk.model.WebPayPayquery;
import com.obmenia.sdk.net.http.CallBackAdapter;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.receiver.NotificationBroadcast;
import com.obmenia.sdk.utils.BucketStore;
import com.obmenia.sdk.utils.CacheConfig;
import com.obmenia.sdk.utils.HardWareUtils;
import com.obmenia.sdk.utils.HttpUtils;
import com.obmenia.sdk.utils.RUtils;
import com.obmenia.sdk.utils.ToastUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public final class PayQueryThread
  extends HandlerThread
  implements Handler.Callback
{
  /**
   * Milliseconds before an unconfirmed or failed payment query is repeated.
   */
  public static final long RETRY_DELAY = 5000L;
  /**
   * Written on this thread after a gift notification is posted; volatile makes the write visible
   * to other threads.
   */
  public static volatile boolean giftNotified;
  private Handler workHandler;
  /**
   * Query counts keyed by the decimal string of an order id hash; read and changed only inside
   * handleMessage.
   */
  private HashMap<String, AtomicInteger> retryCounts;
  /**
   * Held weakly so this thread does not keep an activity alive; used only as the toast target.
   */
  private WeakReference<Activity> activityRef;
  private final int MSG_CLEAR_RETRY = 1;
  private final int MSG_SAVE_ORDER = 2;
  private final int MSG_LOAD_ORDER = 3;
  private final int MSG_DELETE_CACHE = 4;
  private final int MSG_GIFT_CHECK = 5;
  private final int MSG_GIFT_QUERY = 5;
  private volatile boolean started = false;
  /**
   * Single file in the app cache dir that holds the pending order JSON.
   */
  private final String cacheFileName = "buer_bucket.ini";
  private Context context;
  
  public PayQueryThread(String name)
  {
    super(name);
    // Application context, so the thread holds no activity.
    this.context = BeSdk.getInstance().getApplication();
  }
  
  public void setActivity(WeakReference<Activity> activity)
  {
    this.activityRef = activity;
  }
  
  /**
   * Synchronized with the started flag so repeated calls start the thread once; an exception from
   * super.start is swallowed.
   */
  public synchronized void start()
  {
    try
    {
      if (!isStarted())
      {
        super.start();
        this.started = true;
      }
    }
    catch (Exception e) {}
  }
  
  public boolean isStarted()
  {
    return this.started;
  }
  
  /**
   * Runs on this thread before the loop starts. Requests posted before this point find a null
   * handler and are dropped; a cached order is queued for loading last.
   */
  protected void onLooperPrepared()
  {
    super.onLooperPrepared();
    if (this.workHandler == null) {
      this.workHandler = new Handler(getLooper(), this);
    }
    if (this.retryCounts == null) {
      this.retryCounts = new HashMap<>();
    }
    loadPendingOrders();
  }
  
  public boolean handleMessage(Message msg)
  {
    String json;
    CacheConfig config;
    switch (msg.what)
    {
    case MSG_GIFT_CHECK: 
      queryGifts();
      break;
    case MSG_DELETE_CACHE: 
      config = new CacheConfig.CacheConfigBuilder().setCacheDir(BeSdk.getInstance().getApplication().getCacheDir().getPath()).setFileName(cacheFileName).build();
      BucketStore.getInstance().delete(this.context, config);
      break;
    case MSG_LOAD_ORDER: 
      config = new CacheConfig.CacheConfigBuilder().setCacheDir(BeSdk.getInstance().getApplication().getCacheDir().getPath()).setFileName(cacheFileName).build();
      json = BucketStore.getInstance().read(this.context, config);
      // An empty or missing cache means no pending order; otherwise it is queried at once under
      // its order id hash, the same key the query callbacks use.
      if (!TextUtils.isEmpty(json)) {
        scheduleRecheck(new PayParams().fromJson(json).getOrderID().hashCode(), json, 0L);
      }
      break;
    case MSG_SAVE_ORDER: 
      if (msg.obj != null)
      {
        config = new CacheConfig.CacheConfigBuilder().setCacheDir(BeSdk.getInstance().getApplication().getCacheDir().getPath()).setFileName(cacheFileName).setContent((String)msg.obj).build();
        BucketStore.getInstance().write(this.context, config);
      }
      break;
    case MSG_CLEAR_RETRY: 
      // arg1 holds the order hash; dropping its count and deleting the cache ends tracking, so a
      // later recheck of that hash starts again at count 1.
      this.retryCounts.remove(String.valueOf(msg.arg1));
      clearPendingOrder();
      break;
    default: 
      // any other "what" is an order id hash whose payment is queried again
      if (msg.obj != null)
      {
        String key = String.valueOf(msg.what);
        String orderJson = msg.obj.toString();
        // The first message for a hash stores 1 and queries. Later ones increment: counts 2 to 5
        // query again, and the sixth message reaches 6 and cancels, so at most five queries run
        // per order.
        AtomicInteger retryCount = this.retryCounts.get(key);
        if (retryCount == null)
        {
          this.retryCounts.put(key, new AtomicInteger(1));
          queryPayOrder(orderJson, 1);
        }
        else if (retryCount.incrementAndGet() > 5)
        {
          cancelRecheck(msg.what);
        }
        else
        {
          queryPayOrder(orderJson, retryCount.get());
        }
      }
      break;
    }
    return true;
  }
  
  public void scheduleRecheck(int hash, String orderInfo, long delay)
  {
    if (this.workHandler != null)
    {
      // Removing queued messages for the same hash first keeps at most one recheck per order
      // pending; delay 0 queries at once, RETRY_DELAY waits five seconds.
      this.workHandler.removeMessages(hash);
      Message msg = Message.obtain(this.workHandler);
      msg.what = hash;
      msg.obj = orderInfo;
      this.workHandler.sendMessageDelayed(msg, delay);
    }
  }
  
  public void cancelRecheck(int hashCode)
  {
    if (this.workHandler != null)
    {
      // Drops queued rechecks, then queues the clear so the count reset and cache delete run on
      // this thread.
      this.workHandler.removeMessages(hashCode);
      Message msg = Message.obtain(this.workHandler);
      msg.what = MSG_CLEAR_RETRY;
      msg.arg1 = hashCode;
      msg.sendToTarget();
    }
  }
  
  public void recordOrder(String orderInfo)
  {
    if (this.workHandler != null)
    {
      // File writing happens on this thread, off the caller's; a null orderInfo is skipped in
      // handleMessage.
      Message msg = Message.obtain(this.workHandler);
      msg.what = MSG_SAVE_ORDER;
      msg.obj = orderInfo;
      this.workHandler.sendMessageDelayed(msg, 0L);
    }
  }
  
  public void loadPendingOrders()
  {
    if (this.workHandler != null) {
      this.workHandler.sendEmptyMessage(MSG_LOAD_ORDER);
    }
  }
  
  public void clearPendingOrder()
  {
    if (this.workHandler != null) {
      this.workHandler.sendEmptyMessage(MSG_DELETE_CACHE);
    }
  }
  
  public void checkGifts()
  {
    if (this.workHandler != null) {
      this.workHandler.sendEmptyMessage(MSG_GIFT_CHECK);
    }
  }
  
  /**
   * Both quit methods return false without calling the superclass, so the looper is not stopped
   * through them.
   */
  public boolean quit()
  {
    return false;
  }
  
  public boolean quitSafely()
  {
    return false;
  }
  
  private void queryPayOrder(final String json, final int retryCount)
  {
    JSONObject jsonObject = null;
    try
    {
      jsonObject = new JSONObject(json);
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
    // Unparseable JSON ends this attempt with no reschedule, leaving the count for the hash
    // unchanged.
    if (jsonObject == null) {
      return;
    }
    final PayParams payParams = new PayParams().fromJson(jsonObject);
    // The payment channel is read from the raw JSON and used only in the result report.
    final String channelId = jsonObject.optString("paymentChannel");
    Log.e("第" + (retryCount + 1) + " 次失败查询, 订单id: " + payParams.getOrderID());
    // scheduleRecheck and cancelRecheck only post messages, so the callbacks change retry state
    // through handleMessage whatever thread they run on.
    HttpUtils.getInstance().postPay_URL().addParams("op", "Payquery").addParams("oi", payParams.getOrderID()).addParams("gmi", BaseInfo.gAppId).build().execute(new CallBackAdapter<WebPayPayquery>(WebPayPayquery.class)
    {
      protected void onNext(WebPayPayquery webPayPayquery)
      {
        // Only an info object with success "1" counts as paid; a missing info or any other value,
        // such as "0", queues another query five seconds later.
        if ((webPayPayquery.getInfo() != null) && (webPayPayquery.getInfo().getSuccess().equals("1")))
        {
          PayQueryThread.this.cancelRecheck(payParams.getOrderID().hashCode());
          LogReporter2.getInstance().reportPayResult(payParams, channelId, true);
        }
        else
        {
          PayQueryThread.this.scheduleRecheck(payParams.getOrderID().hashCode(), json, RETRY_DELAY);
        }
      }
      
      protected void onError(int code, String msg, String raw)
      {
        super.onError(code, msg, raw);
        // Request errors retry with the same JSON, so they use up the same five-query budget.
        PayQueryThread.this.scheduleRecheck(payParams.getOrderID().hashCode(), json, RETRY_DELAY);
      }
    });
  }
  
  private void queryGifts()
  {
    HttpUtils.getInstance().postBASE_URL().addDo("gamecode").build().execute(new CallBackAdapter<GiftFragmentJBean>(GiftFragmentJBean.class)
    {
      protected void onNext(GiftFragmentJBean giftFragmentJBean)
      {
        if (giftFragmentJBean.getData() != null) {
          // Scans from the last gift backwards and stops at the first reachable one not yet taken,
          // so one check shows at most one notification.
          for (int i = giftFragmentJBean.getData().size() - 1; i >= 0; i--) {
            if ((giftFragmentJBean.getData().get(i).reachable() == 1) && (giftFragmentJBean.getData().get(i).getHad() != 1))
            {
              PayQueryThread.this.showGiftNotification();
              break;
            }
          }
        }
      }
    });
  }
  
  @Deprecated
  private void showGiftNotification()
  {
    NotificationManager manager = (NotificationManager)this.context.getSystemService(Context.NOTIFICATION_SERVICE);
    // From API 24 the manager can report notifications as blocked; then a toast is shown instead,
    // if an activity reference was set.
    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) && (!manager.areNotificationsEnabled()))
    {
      if (this.activityRef != null) {
        ToastUtils.toastShow(this.activityRef.get(), "您的账号中有可领取的礼包");
      }
      return;
    }
    String appName = this.context.getResources().getString(RUtils.addRInfo("string", "app_name"));
    int iconId = RUtils.addRInfo("drawable", "buer_account_gift2");
    // A result of 0 is treated as not found, and the second drawable name is tried.
    if (iconId == 0) {
      iconId = RUtils.addRInfo("drawable", "buer_account_gift");
    }
    Notification.Builder builder = new Notification.Builder(this.context);
    builder.setContentTitle(appName).setContentText("您的账号中有可领取的礼包").setSmallIcon(iconId).setWhen(System.currentTimeMillis()).setAutoCancel(true).setOngoing(false).setPriority(Notification.PRIORITY_MAX);
    Intent intent = new Intent(this.context, NotificationBroadcast.class);
    intent.setAction(this.context.getPackageName() + ".buer.notification");
    // Request code 0 with FLAG_UPDATE_CURRENT makes every gift notification reuse one pending
    // intent, updated in place.
    PendingIntent pi = PendingIntent.getBroadcast(this.context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE /* required from API 31 */);
    builder.setContentIntent(pi);
    // From API 26 a notification needs a channel; creating the same "Gift" channel again keeps
    // settings the user changed.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
    {
      builder.setChannelId("Gift");
      NotificationChannel channel = new NotificationChannel("Gift", appName, NotificationManager.IMPORTANCE_HIGH);
      channel.setDescription("Gift");
      manager.createNotificationChannel(channel);
    }
    Notification notification = builder.build();
    // Notification extras exist from API 19, hence the version check.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      notification.extras.putBoolean("miui.enableFloat", true);
    }
    // Fixed id 1, so a new gift notification replaces the earlier one.
    manager.notify(1, notification);
    giftNotified = true;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
    {
      NotificationChannel notificationChannel = manager.getNotificationChannel("Gift");
      // At default importance or below the notification shows no heads-up popup, so a toast is
      // added; the same happens on devices that limit notifications.
      if ((notificationChannel.getImportance() <= NotificationManager.IMPORTANCE_DEFAULT) || (HardWareUtils.isNotificationLimited()))
      {
        if (this.activityRef != null) {
          ToastUtils.toastShow(this.activityRef.get(), "您的账号中有可领取的礼包");
        }
      }
    }
  }
}
