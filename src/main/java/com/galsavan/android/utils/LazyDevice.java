/*
 * Holds device and display details in one process-wide singleton, keyed by the int constants below
 * in a SparseArray that every get and put locks on the instance. initialize fills the store
 * synchronously with device tokens, device info and display metrics, then starts a background
 * thread that adds the two ad channel ids and publishes a ready event. Several getters fall back
 * to DeviceInfo when their slot is empty and store the result, so later calls read the cached
 * value. Numeric getters parse the stored strings, passing 0 as the fallback.
 */
package com.galsavan.android.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.WindowManager;

import com.galsavan.android.common.Numeric;
import com.galsavan.android.event.EventPublisher;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * <h3>LazyDevice class</h3>
 *
 * <p>Description: Lazy mode device information,</p>
 */
public class LazyDevice {
    private static final String TAG = LazyDevice.class.getSimpleName();

    /**
     * Holder class: the instance is created on the first getInstance call, and class loading makes
     * that construction happen once across threads.
     */
    private static class InstanceHolder {
        private static final LazyDevice instance = new LazyDevice();
    }


    public static LazyDevice getInstance() {
        return LazyDevice.InstanceHolder.instance;
    }

    /**
     * Returns null for an id that was never put.
     */
    public String get(int id) {
        synchronized (this) {
            return valueStore.get(id);
        }
    }

    public void put(int id, String value) {
        synchronized (this) {
            valueStore.put(id, value);
        }
    }

    public void initialize(Activity activity) {
        Log.i(TAG, "# >>> [F] initialize");

        realInitialize(activity);
    }

    /**
     * Refreshes only width and height; the density values stay as initialize set them.
     */
    public void updateDisplayMetrics(Activity activity) {
        WindowManager wm = activity.getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);

        getInstance().put(LazyDevice.WIDTH_PIXELS, "" + dm.widthPixels);
        getInstance().put(LazyDevice.HEIGHT_PIXELS, "" + dm.heightPixels);
    }

    /**
     * DeviceTokens.initialize runs first so that the token getters below have values to return.
     */
    private void realInitialize(Activity activity) {
        Log.i(TAG, "# >>> [F] realInitialize");

        // 初始化设备要用的ID。
        DeviceTokens.initialize(activity);

        // 保存Token到共享RAM。
        getInstance().put(DEVICE_UUID, DeviceTokens.getUniqueId());
        getInstance().put(INSTALLATION_ID, DeviceTokens.getInstallToken());
        getInstance().put(ANDROID_ID, DeviceTokens.getAndroidIdToken());
        getInstance().put(DEVICE_ID, DeviceTokens.getDeviceToken());
        getInstance().put(SUBSCRIBER_ID, DeviceTokens.getSimToken());


        getInstance().put(DEVICE_MODEL, DeviceInfo.getDeviceModel());
        getInstance().put(DEVICE_PHONE_NUMBER, DeviceInfo.getPhoneNumber(activity));
        getInstance().put(DEVICE_WIFI_MAC_ADDRESS, DeviceInfo.getMacAddress(activity));
        getInstance().put(ANDROID_SDK_VERSION, "" + DeviceInfo.getSdkVersion());

        getInstance().put(ANDROID_OS_VERSION, DeviceInfo.getOsVersion());

        // Metrics come from the window's default display and are stored as strings, such as "1080"
        // or "2.75".
        if (activity instanceof Activity) {
            WindowManager wm = activity.getWindowManager();
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);

            getInstance().put(WIDTH_PIXELS, "" + dm.widthPixels);
            getInstance().put(HEIGHT_PIXELS, "" + dm.heightPixels);
            getInstance().put(DENSITY, "" + dm.density);
            getInstance().put(DENSITY_DPI, "" + dm.densityDpi);
            getInstance().put(SCALED_DENSITY, "" + dm.scaledDensity);
        } else {
            DisplayMetrics dm = activity.getResources().getDisplayMetrics();
            getInstance().put(WIDTH_PIXELS, "" + dm.widthPixels);
            getInstance().put(HEIGHT_PIXELS, "" + dm.heightPixels);
            getInstance().put(DENSITY, "" + dm.density);
            getInstance().put(DENSITY_DPI, "" + dm.densityDpi);
            getInstance().put(SCALED_DENSITY, "" + dm.scaledDensity);
        }

        Log.i(TAG, "# >>> [F] 异步获取Ad信息");
        // Runs last, so every synchronous value is already stored before the ready event is
        // published.
        fetchAdInfoAsync(activity);
    }

    /**
     * Runs on the background thread; each put takes the instance lock, as reads on other threads
     * do.
     */
    private void storeChannelIds(String idFromFile, String idFromAsset) {
        getInstance().put(CHANNEL_FILE_ID, idFromFile);
        getInstance().put(CHANNEL_PACKAGE_ID, idFromAsset);
    }

    private void fetchAdInfoAsync(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, ">>># asynchronous 开启新线程");

                // The file lookup may call getChannelFromAsset itself, which sets the read-once
                // flag, so the next call returns that cached value without listing the assets
                // again.
                String idFromFile = ADHelper.getChannelIdFormFile(context);
                String idFromAsset = ADHelper.getChannelFromAsset(context);
                storeChannelIds(idFromFile, idFromAsset);

                // Marked ready after both ids are stored and before the event is published.
                isReady.set(true);

                Log.i(TAG, ">>># asynchronous ON_LAZYDEVICE_READY");
                // ON_LAZYDEVICE_READY
                EventPublisher.instance().publish(65281, "");
            }
        }).start();
    }

    //////////////////////////////////////////
    // Status값
    //////////////////////////////////////////
    private SparseArray<String> valueStore = new SparseArray<String>();

    private LazyDevice() {
    }

    //////////////////////////////////////////
    // GET值
    //////////////////////////////////////////
    public static final int ANDROID_ID = 1;                 // Android固有ID
    public static final int DEVICE_ID = 2;                  // IMEI
    public static final int SUBSCRIBER_ID = 3;              // SIM卡信息
    public static final int DEVICE_UUID = 4;                // UUID
    public static final int INSTALLATION_ID = 5;            // 程序安装的ID
    public static final int CHANNEL_PACKAGE_ID = 6;         // 渠道包编号
    public static final int CHANNEL_FILE_ID = 7;            // 渠道文件编号
    public static final int DEVICE_MODEL = 8;
    public static final int DEVICE_PHONE_NUMBER = 9;
    public static final int DEVICE_WIFI_MAC_ADDRESS = 10;
    public static final int DEVICE_BLUE_TOOTH_MAC_ADDRESS = 11;
    public static final int ANDROID_SDK_VERSION = 12;
    public static final int ANDROID_OS_VERSION = 13;
    public static final int OAID = 15;
    public static final int VAID = 16;
    public static final int AAID = 17;

    public static final int WIDTH_PIXELS = 90;
    public static final int HEIGHT_PIXELS = 91;
    public static final int DENSITY = 92;
    public static final int DENSITY_DPI = 93;
    public static final int SCALED_DENSITY = 94;
    /**
     * IMEI and IMSI alias DEVICE_ID and SUBSCRIBER_ID, so getIMEI and getIMSI read the token slots
     * that initialize writes.
     */
    public static final int IMEI = DEVICE_ID;
    public static final int IMSI = SUBSCRIBER_ID;


    /**
     * Set by the background thread once the channel ids are stored.
     */
    private AtomicBoolean isReady = new AtomicBoolean(false);
    private AtomicBoolean initStarted = new AtomicBoolean(false);

    //////////////////////////////////////////
    // GET接口
    //////////////////////////////////////////
    public String getAAID() {
        return get(LazyDevice.AAID);
    }

    /**
     * A missing or empty id reads as "0", for example before the background thread has stored it.
     */
    public String getADFileId() {
        String id = get(LazyDevice.CHANNEL_FILE_ID);
        if (TextUtils.isEmpty(id)) {
            return "0";
        } else {
            return id;
        }
    }

    public String getADPackageId() {
        String id = get(LazyDevice.CHANNEL_PACKAGE_ID);
        if (TextUtils.isEmpty(id)) {
            return "0";
        } else {
            return id;
        }
    }

    public String getAndroidId() {
        return get(LazyDevice.ANDROID_ID);
    }

    public String getAndroidOSVersion() {
        String val = get(LazyDevice.ANDROID_OS_VERSION);
        if (TextUtils.isEmpty(val)) {
            val = DeviceInfo.getOsVersion();
            put(LazyDevice.ANDROID_OS_VERSION, val);
        }
        return val;
    }

    public int getAndroidSDKVersion() {
        String val = get(LazyDevice.ANDROID_SDK_VERSION);
        if (TextUtils.isEmpty(val)) {
            val = "" + DeviceInfo.getSdkVersion();
            put(LazyDevice.ANDROID_SDK_VERSION, val);
        }
        // The stored value is written from an int, so parsing gives that int back; an empty value
        // gives 0.
        return (!TextUtils.isEmpty(val) ? Integer.parseInt(val) : 0);
    }

    public float getDensity() {
        // The stored string, such as "2.75", goes through Numeric.convertToNumber with 0.0f as its
        // fallback.
        return Numeric.convertToNumber(get(LazyDevice.DENSITY), 0.0f);
    }

    public int getDensityDpi() {
        return Numeric.convertToNumber(get(LazyDevice.DENSITY_DPI), 0);
    }

    public String getDeviceModel() {
        String val = get(LazyDevice.DEVICE_MODEL);
        if (TextUtils.isEmpty(val)) {
            val = DeviceInfo.getDeviceModel();
            put(LazyDevice.DEVICE_MODEL, val);
        }
        return val;
    }


    public String getDevicePhoneNumber(Context context) {
        String val = get(LazyDevice.DEVICE_PHONE_NUMBER);
        // With a null context, an empty slot is returned as it is, null or "", and nothing is
        // cached.
        if (TextUtils.isEmpty(val) && context != null) {
            val = DeviceInfo.getPhoneNumber(context);
            put(LazyDevice.DEVICE_PHONE_NUMBER, val);
        }
        return val;
    }

    public String getDeviceUUID() {
        return get(LazyDevice.DEVICE_UUID);
    }

    public int getHeightPixels() {
        return Numeric.convertToNumber(get(LazyDevice.HEIGHT_PIXELS), 0);
    }



    /**
     * Returns the cached value when set, which is the DEVICE_ID token after initialize. On a miss
     * it caches and returns DeviceInfo.encrypt of the DeviceInfo value, the same form as the
     * token.
     */
    public String getIMEI(Context context) {
        String imei = LazyDevice.getInstance().get(IMEI);
        if (TextUtils.isEmpty(imei)) {
            imei = DeviceInfo.encrypt(DeviceInfo.getImei(context));
            LazyDevice.getInstance().put(IMEI, imei);
        }
        // A null from DeviceInfo.encrypt is cached as null and returned as "".
        return (imei == null ? "" : imei);
    }

    public String getIMSI(Context context) {
        String imsi = LazyDevice.getInstance().get(IMSI);
        if (TextUtils.isEmpty(imsi)) {
            // On a miss, the SIM serial is encrypted and cached in the SUBSCRIBER_ID slot.
            imsi = DeviceInfo.encrypt(DeviceInfo.getSimSerial(context));
            LazyDevice.getInstance().put(IMSI, imsi);
        }
        return (imsi == null ? "" : imsi);
    }

    public String getInstallationId() {
        return get(LazyDevice.INSTALLATION_ID);
    }

    /**
     * Not cached; each call asks DeviceInfo again.
     */
    public String getNetworkType(Context context) {
        return DeviceInfo.getNetworkType(context);
    }

    @Deprecated
    public String getNetworkTypeName(Context context) {
        return DeviceInfo.getNetworkType(context);
    }

    /**
     * initialize does not fill this slot, so it returns null unless put stores a value for OAID.
     */
    public String getOAID() {
        return get(LazyDevice.OAID);
    }

    public float getScaledDensity() {
        return Numeric.convertToNumber(get(LazyDevice.SCALED_DENSITY), 0.0f);
    }

    public String getVAID() {
        return get(LazyDevice.VAID);
    }

    public int getWidthPixels() {
        return Numeric.convertToNumber(get(LazyDevice.WIDTH_PIXELS), 0);
    }



    public String getWifiMacAddress(Context context) {
        // Same lazy fill as getDevicePhoneNumber: the context is used only when the slot is empty.
        String val = get(LazyDevice.DEVICE_WIFI_MAC_ADDRESS);
        if (TextUtils.isEmpty(val) && context != null) {
            val = DeviceInfo.getMacAddress(context);
            put(LazyDevice.DEVICE_WIFI_MAC_ADDRESS, val);
        }
        return val;
    }




}
