/*
 * Passes application and activity lifecycle events and reward-ad requests to an IAdManager
 * implementation that is created by reflection from a class name set in advance. setAdClassName
 * must run before onApplicationCreate. onApplicationCreate builds the ParameterStore in every
 * process, but only in the main process does it construct that class through its Application
 * constructor and call init with the parameters. Each forwarding method reads mAdManager and does
 * nothing, or returns false, when it is null, so the app still runs when no ad class name is set
 * or loading it fails.
 */
package com.dalretra.adunify;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.dalretra.adunify.reward.IRewardAdListener;
import com.dalretra.adunify.reward.IRewardAdStatusListener;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class AdUnifyManager {

    private static final String TAG = AdUnifyManager.class.getSimpleName();

    /**
     * Assigned before the main-process check, so the parameter getters also work in secondary
     * processes, but only after onApplicationCreate has run.
     */
    private ParameterStore parameters;
    /**
     * Stays null outside the main process, when no class name was set, or when reflection fails.
     */
    private IAdManager mAdManager = null; //广告服务接口


    private Application application; // 接收到的 Application


    /**
     * Static so it can be set before the singleton exists; an empty value means no ad manager is
     * created.
     */
    private static String mAdClassName = ""; // 类名字

    public static void setAdClassName(String mAdClassName) {
        AdUnifyManager.mAdClassName = mAdClassName;
    }



    //3. 反射创建 广告服务对象
    private Object instantiateAdManager(String mAdClassName) { //AdManagerFactory
        // Loads the named class and calls its constructor that takes an Application; every failure
        // is logged and gives null. The caller casts the result to IAdManager, so a class that
        // does not implement it throws ClassCastException there.
        Log.e(TAG, "# >>> [Ad] 创建AdManagerFactory: " + mAdClassName);
        Class<?> clazz;
        try {
            //使用反射，将className改为其他的就可以创建自己的广告服务作为广告入口
            clazz = Class.forName(mAdClassName);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "# >>> [Ad] Class.forName: " + mAdClassName);
            return null;
        }
        try {
            // A class without a one-argument Application constructor ends in NoSuchMethodException
            // and null.
            Constructor<?> constructor = clazz.getDeclaredConstructor(Application.class);
            try {
                //创建AdManagerFactory对象，此时可以使用里面定义好的一些广告接口
                return constructor.newInstance(application);
            } catch (InstantiationException e) {
                Log.e(TAG, "# >>> [A] InstantiationException: " + mAdClassName);
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                Log.e(TAG, "# >>> [A] IllegalAccessException: " + mAdClassName);
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                Log.e(TAG, "# >>> [A] InvocationTargetException: " + mAdClassName);
                e.printStackTrace();
            }
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "# >>> [A] NoSuchMethodException: " + mAdClassName);
            e.printStackTrace();
        }
        return null;
    }


    //此处涉及单例模式的使用
    private static class AdUnifyManagerHolder {
        /**
         * Built on the first getInstance call; JVM class initialisation makes this lazy creation
         * thread-safe without locking.
         */
        static final AdUnifyManager INSTANCE = new AdUnifyManager();
    }

    public static AdUnifyManager getInstance() {
        return AdUnifyManagerHolder.INSTANCE;
    }


    /**
     * Matches this pid against the running processes. Returns "" when nothing matches or the query
     * throws, for example when getRunningAppProcesses returns null.
     */
    private static String getCurrentProcessName(Context context) {
        final int pid = android.os.Process.myPid();
        String processName = "";
        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
                if (process.pid == pid) processName = process.processName;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return processName;
    }


    /**
     * The main process is named after the package, while secondary processes such as "pkg:remote"
     * differ and give false.
     */
    public static boolean isMainProcess(Context context) {
        String packageName = context.getPackageName();
        return packageName.equals(getCurrentProcessName(context));
    }

    public void onApplicationCreate(Application application) {
        this.application = application;
        this.parameters = new ParameterStore(application); // 创建参数仓库
        Log.e(TAG, "# >>> [Ad] mAdClassName: " + mAdClassName);
        // Secondary processes keep the parameter store but get no ad manager, so every forwarding
        // call there is a no-op.
        if (!isMainProcess(application)) {
            return;
        }

        //未引入广告库就会返回null
        IAdManager adManager;
        if (!TextUtils.isEmpty(mAdClassName)) {
            Log.e(TAG, "# >>> [Ad] loadRewardAd mAdManager: ");
            adManager = (IAdManager) this.instantiateAdManager(mAdClassName);
        } else {
            Log.e(TAG, "# >>> [Ad] mAdManager = null ");
            adManager = null;
        }
        this.mAdManager = adManager;
        if (mAdManager != null) {
            Log.e(TAG, "# >>> [Ad] mAdManager.init");
            mAdManager.init(parameters);
        }
    }


    public void onCreate(Activity activity, Bundle savedInstanceState) {
        Log.e(TAG, "# >>> [Ad] onCreate ");
        // Reads the field once so the null check and the call use the same reference.
        IAdManager adManager = mAdManager;
        if (adManager != null) {
            adManager.onCreate(activity, savedInstanceState);
        }
    }

    public void onResume(Activity activity) {
        IAdManager adManager = mAdManager;
        if (adManager != null) {
            adManager.onResume(activity);
        }
    }

    public void onPause(Activity activity) {
        IAdManager adManager = mAdManager;
        if (adManager != null) {
            adManager.onPause(activity);
        }
    }


    public void onDestroy(Activity activity) {
        Log.e(TAG, "# >>> [Ad] onDestroy ");
        IAdManager adManager = mAdManager;
        if (adManager != null) {
            adManager.onDestroy(activity);
        }
    }

    /**
     * Without an ad manager the back press is reported as not consumed.
     */
    public boolean onBackPressed(Activity activity) {
        IAdManager adManager = mAdManager;
        if (adManager != null) {
            return adManager.onBackPressed(activity);
        } else {
            return false;
        }
    }





    /**
     * Throws NullPointerException if called before onApplicationCreate.
     */
    public boolean getBooleanParameter(String key, boolean defaultValue) {
        return this.parameters.getBoolean(key, defaultValue);
    }

    public String getParameter(String key, String defaultValue) {
        return this.parameters.getString(key, defaultValue);
    }


    /**
     * When no ad manager exists, the listener is never called.
     */
    public void loadRewardAd(Activity activity, String rewardAdId, IRewardAdListener listener) {
        Log.e(TAG, "# >>> [Ad] loadRewardAd rewardAdId: " + rewardAdId);
        if (mAdManager != null) {
            Log.e(TAG, "# >>> [Ad]mAdManager.loadRewardAd : ");
            mAdManager.loadRewardAd(activity, rewardAdId, listener);
        }
    }

    public void showRewardAd(Activity activity, String rewardAdId, IRewardAdStatusListener listener) {
        Log.e(TAG, "# >>> [Ad] showRewardAd rewardAdId: " + rewardAdId);
        if (mAdManager != null) {
            Log.e(TAG, "# >>> [Ad] showRewardAd: 3 ");
            mAdManager.showRewardAd(activity, rewardAdId, listener);
        }
    }

}
