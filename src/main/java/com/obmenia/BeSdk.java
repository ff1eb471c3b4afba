/*
 * A single shared object connects a host app to login, payment and logging modules. The host calls
 * onAppAttachBaseContext first, which loads the parameters and sets up logging; it then calls
 * onAppCreate, which runs the rest of the setup only in the main process, and then initThird with
 * an activity to start the user and pay plugins. A login result arrives either through loginResult
 * or through the extLogin HTTP call in onLoginResult. Either way it is kept in the user field,
 * saved under the "USER" preference key, and passed on to the listeners. Activity lifecycle calls
 * are passed to every registered MainActivityCallback, and result callbacks go to the listener set
 * by setSDKListener, or are dropped when there is none.
 */
package com.obmenia;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.obmenia.plugin.PayPlugin;
import com.obmenia.plugin.UserPlugin;
import com.obmenia.logreport.LogReporter2;
import com.obmenia.sdk.ControlCenter;
import com.obmenia.sdk.dialog.CommonDialog;
import com.obmenia.sdk.floatView.DraggableFloatWindow;
import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.model.ExtLoginResult;
import com.obmenia.sdk.model.LoginReturn;
import com.obmenia.sdk.model.SDKUser;
import com.obmenia.sdk.net.http.Callback;
import com.obmenia.sdk.utils.ApplicationHolder;
import com.obmenia.sdk.utils.ClassInvokeUtils;
import com.obmenia.sdk.utils.HttpUtils;
import com.obmenia.sdk.utils.JsonUtils;
import com.obmenia.sdk.utils.RUtils;
import com.obmenia.sdk.utils.SPUtils;
import com.obmenia.sdk.utils.ToastUtils;
import com.obmenia.sdk.utils.manager.UtilsManager;
import com.obmenia.sdk.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class BeSdk implements SdkResultListener {
    /**
     * The one shared instance, created by the first call to getInstance and reused after that.
     */
    private static BeSdk instance;
    /**
     * onAppCreate sets this before it checks the process, so it is filled in secondary processes
     * too; getApplication falls back to ApplicationHolder while it is null.
     */
    public Application application;
    /**
     * Stays null until onAppAttachBaseContext has run.
     */
    private SDKParams developInfo;
    private SdkResultListener sdkListener;
    /**
     * Gets the extLogin outcome before sdkListener does; while it is null, onError shows a dialog
     * instead of reporting the error here.
     */
    private onThirdSDKAuthResultListener onAuthResult;
    /**
     * Null means nothing is loaded yet; getUser then tries the stored copy, so once this is set
     * the stored copy is not read again.
     */
    private SDKUser user = null;
    /**
     * Bound to the main looper, so every runnable posted through it runs on the UI thread.
     */
    private Handler mainThreadHandler = new Handler(Looper.getMainLooper());
    /**
     * Callbacks are kept in the order they were registered; setActivityCallback rejects duplicates
     * and null.
     */
    private List<MainActivityCallback> activityCallbacks = new ArrayList<>(1);


    private BeSdk() {
    }

    public static BeSdk getInstance() {
        if (instance == null) {
            instance = new BeSdk();
        }
        return instance;
    }

    public SDKParams getSDKParams() {
        return developInfo;
    }

    /**
     * Returns null if neither onAppCreate nor ApplicationHolder.set has supplied an application.
     */
    public Application getApplication() {
        if(application==null) {
            application = (Application) ApplicationHolder.get();
        }
        return application;
    }

    /**
     * An empty stored string, or JSON that fails to parse, leaves user null, so the next call
     * reads the preference again.
     */
    public SDKUser getUser() {
        if (user == null) {
            String json = (String) SPUtils.get(BeSdk.getInstance().getApplication(), "USER", "");
            if (!TextUtils.isEmpty(json)) {
                try {
                    user = JsonUtils.fromJson(json, SDKUser.class);
                } catch (Exception e) {
                }
            }
        }
        return user;
    }

    public Handler getMainThreadHandler() {
        return mainThreadHandler;
    }

    public void setSDKListener(SdkResultListener sdkListener) {
        this.sdkListener = sdkListener;
    }

    //初始化接口
    public void setActivityCallback(MainActivityCallback activityCallback) {
        // contains compares with equals, so registering an equal callback a second time has no
        // effect.
        if (!activityCallbacks.contains(activityCallback) && activityCallback != null) {
            activityCallbacks.add(activityCallback);
        }
    }

    /**
     * In any process other than the main one, only the application field is set; config, the
     * holder, utils, logging and the modules stay uninitialized.
     */
    public void onAppCreate(Application app) {
        //初始化模块，只初始化主进程
        this.application = app;
        if(!isMainProcess(application)) {
            return;
        }

        //初始化配置
        ControlCenter.getInstance().initConfig(app);
        //全局的Application
        ApplicationHolder.set(app);
        //初始化工具类
        UtilsManager.getInstance().init(app);
        //初始化日志
        LogReporter2.getInstance().init(app);
        //初始化模块
        ModuleInitializer.init(app);
    }

    /**
     * Android calls attachBaseContext before onCreate, so developInfo and Log are ready by the
     * time onAppCreate runs.
     */
    public void onAppAttachBaseContext(Application app, Context base) {
        developInfo = PluginLoader.getInstance().loadParams(base);
        //关闭Android底层Dialog
        ClassInvokeUtils.closeAndroidPDialog();
        //设置log是否输入
        Log.init(app);
    }

    /**
     * The exception is caught and printed, not rethrown; if UserPlugin.init throws, PayPlugin.init
     * is skipped.
     */
    public void initThird(Activity activity) {
        //初始化插件
        try {
            UserPlugin.getInstance().init(activity);
            PayPlugin.getInstance().init(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The runnable is always queued, even when the caller is already on the main thread, so it
     * never runs inline.
     */
    public void runOnMainThread(Runnable runnable) {
        if (mainThreadHandler != null) {
            mainThreadHandler.post(runnable);
        }
    }

    /**
     * This and the next two overrides pass the call to sdkListener unchanged and drop it when no
     * listener is set.
     */
    @Override
    public void onResult(int code, String msg) {
        if (sdkListener != null) {
            sdkListener.onResult(code, msg);
        }
    }

    @Override
    public void onPayResult(int code, String msg, PayParams params) {
        if (sdkListener != null) {
            sdkListener.onPayResult(code, msg, params);
        }
    }


    @Override
    public void onAuthResult(int code, String msg, SDKUser user, boolean isShowFlow) {
        if (sdkListener != null) {
            sdkListener.onAuthResult(code, msg, user, isShowFlow);
        }
    }

    /**
     * Token and session id both take the response's session id, and the listener always receives
     * code 4 with isShowFlow true.
     */
    public void loginResult(LoginReturn ret) {
        SDKUser user = new SDKUser();
        user.setUserID(ret.getInfo().getUid());
        user.setUsername(ret.getInfo().getUname());
        user.setFcm(ret.getInfo().getFcm());
        user.setBindPhone(ret.getInfo().getBindPhone());
        user.setToken(ret.getSessionId());
        user.setSessionId(ret.getSessionId());
        this.user = user;
        // A failed save is ignored; the user stays in memory and is simply not restored after a
        // restart.
        try {
            SPUtils.put(BeSdk.getInstance().getApplication(), "USER", JsonUtils.toJson(this.user));
        } catch (Exception e) {
        }
        // The login is recorded before upload is called, so the upload includes it.
        LogReporter2.getInstance().reportLogin(ret);
        LogReporter2.getInstance().upload(BeSdk.getInstance().getApplication());
        if (this.sdkListener != null) {
            this.sdkListener.onAuthResult(4, "suc" ,user ,true);
        }
    }

    /**
     * forJoinLogin is sent as the "extension" parameter; exactly one of onNext, onErrorData or
     * onError reports the outcome to the listeners.
     */
    public void onLoginResult(final Activity activity, String forJoinLogin, final boolean isCallBackToCp) {
        HttpUtils.getInstance().postBASE_URL().addDo("extLogin").addParams("extension", forJoinLogin).
                isShowprogressDia(activity,isCallBackToCp,activity.getString(RUtils.addRInfo("string", "buer_serverentering"))).build().execute(new Callback<ExtLoginResult>(ExtLoginResult.class) {
            @Override
            protected void onNext(ExtLoginResult extLoginResult) {
                LoadingDialog.cancelDialogForLoading();
                if (extLoginResult.getInfo() != null) {
                    // The user read just below is the field of this same singleton, so the saved
                    // JSON is the user set here.
                    BeSdk.getInstance().user = extLoginResult.getInfo();
                    try {
                        SPUtils.put(BeSdk.getInstance().getApplication(), "USER", JsonUtils.toJson(user));
                    } catch (Exception e) {
                    }
                    // The third-party listener gets the raw result first, then sdkListener gets
                    // code 4 with isCallBackToCp passed through.
                    if (BeSdk.getInstance().onAuthResult != null) {
                        BeSdk.getInstance().onAuthResult.onAuthResult(true, extLoginResult.getRet(), extLoginResult.getMsg(), extLoginResult);
                    }
                    if (BeSdk.getInstance().sdkListener != null) {
                        Log.i("onAuthResult now");
                       BeSdk.getInstance().sdkListener.onAuthResult(4, "suc", extLoginResult.getInfo(), isCallBackToCp);
                    }
                } else {
                    // Without user info, the third-party listener gets false and sdkListener gets
                    // code 5 with an empty SDKUser rather than null.
                    Log.e("extLoginBean.getInfo is null");
                    if (BeSdk.getInstance().onAuthResult != null) {
                        BeSdk.getInstance().onAuthResult.onAuthResult(false, extLoginResult.getRet(), "接口请求错误,extLoginBean.getInfo() is null", null);
                    }
                    if(BeSdk.getInstance().sdkListener != null) {
                        Log.i("onAuthResult now");
                        BeSdk.getInstance().sdkListener.onAuthResult(5,"UserInfo is Empty caused by " + extLoginResult.getMsg() , new SDKUser() ,isCallBackToCp);
                    }
                }
            }

            // Only sdkListener is told, with code 5 and the server message appended to the text.
            @Override
            public void onErrorData(int state, String msg, String server,String tag) {
                if(BeSdk.getInstance().sdkListener != null) {
                    Log.i("onAuthResult now");
                    BeSdk.getInstance().sdkListener.onAuthResult(5,"UserInfo is Empty caused by " + msg , new SDKUser() ,isCallBackToCp);
                }
            }

            // A registered third-party listener takes the error in place of the dialog; for
            // example, msg "timeout" with server "abc" becomes "timeout\nrequestId : abc" in the
            // dialog.
            @Override
            protected void onError(int ret, String msg, String server) {
                LoadingDialog.cancelDialogForLoading();
                Log.e("接口请求错误" + "onError：" + msg);
                if (BeSdk.getInstance().onAuthResult != null) {
                    BeSdk.getInstance().onAuthResult.onAuthResult(false, ret, msg, null);
                } else {
                    if (!TextUtils.isEmpty(server)) {
                        msg = msg + "\n" + "requestId : " + server;
                    }
                    showCommonDialog(activity, ret, msg);
                }
            }
        });
    }

    /**
     * An empty QQ_GROUP value shows a single button; otherwise the right button opens the stored
     * URI, and any launch failure shows a toast.
     */
    public static void showCommonDialog(final Activity activity ,int ret ,String msg) {
        final String qqGroup = (String) SPUtils.get(activity, "QQ_GROUP", "");
        CommonDialog commonDialog = CommonDialog.getInstance();
        // The code and message are embedded as [ret:msg], for example [500:timeout]; the dialog
        // cannot be dismissed by cancelling.
        commonDialog.setTitle("温馨提示").setContent("亲爱的玩家，您好！登录异常[" + ret + ":" + msg + "]，若有需要请联系客服协助解决。").setShowOneBtn(TextUtils.isEmpty(qqGroup)).setDiaCancelable(false);
        commonDialog.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent();
                    intent.setData(Uri.parse(qqGroup));
                    activity.startActivity(intent);
                } catch (Exception e) {
                    ToastUtils.toastShow(activity, "未安装手Q或安装的版本不支持");
                }
            }
        });
        commonDialog.show(activity.getFragmentManager(), "onAuthResult");
    }

    /**
     * This method and the lifecycle methods below call every callback in registration order on the
     * calling thread.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (activityCallbacks != null) {
            for (MainActivityCallback activityCallback : activityCallbacks) {
                activityCallback.onActivityResult(requestCode, resultCode, data);
            }
        }
    }



    //MainActivity中onCreate的回调
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        if (activityCallbacks != null) {
            for (MainActivityCallback activityCallback : activityCallbacks) {
                activityCallback.onCreate(activity, savedInstanceState);
            }
        }
    }

    /**
     * The Unity player is resumed before any callback sees onStart.
     */
    public void onStart(Activity activity) {
        //继续Unity
        ClassInvokeUtils.resumeUnityPlayer(activity);
        if (activityCallbacks != null) {
            for (MainActivityCallback activityCallback : activityCallbacks) {
                activityCallback.onStart(activity);
            }
        }
    }



    public void onPause(Activity activity) {
        if (activityCallbacks != null) {
            for (MainActivityCallback activityCallback : activityCallbacks) {
                activityCallback.onPause(activity);
            }
        }
    }


    /**
     * getUser may read the stored user here, so the float button appears after a restart as long
     * as a saved user exists.
     */
    public void onResume(Activity activity) {
        if(getUser()!=null) {
            DraggableFloatWindow.getInstance().showButtonIfAttached();
        }
        //继续Cocos
        ClassInvokeUtils.resumeCocos2dx(activity);

        if (activityCallbacks != null) {
            for (MainActivityCallback activityCallback : activityCallbacks) {
                activityCallback.onResume(activity);
            }
        }
    }

    public void onNewIntent(Intent intent) {
        if (activityCallbacks != null) {
            for (MainActivityCallback activityCallback : activityCallbacks) {
                activityCallback.onNewIntent(intent);
            }
        }
    }

    public void onStop(Activity activity) {
        if (activityCallbacks != null) {
            for (MainActivityCallback activityCallback : activityCallbacks) {
                activityCallback.onStop(activity);
            }
        }
    }
    public void onDestroy(Activity activity) {
        if (activityCallbacks != null) {
            for (MainActivityCallback activityCallback : activityCallbacks) {
                activityCallback.onDestroy(activity);
            }
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (activityCallbacks != null) {
            for (MainActivityCallback activityCallback : activityCallbacks) {
                activityCallback.onConfigurationChanged(newConfig);
            }
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (activityCallbacks != null) {
            for (MainActivityCallback activityCallback : activityCallbacks) {
                activityCallback.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        if (activityCallbacks != null) {
            for (MainActivityCallback activityCallback : activityCallbacks) {
                activityCallback.onSaveInstanceState(outState);
            }
        }
    }

    public void onRestart(Activity activity) {
        if (activityCallbacks != null) {
            for (MainActivityCallback activityCallback : activityCallbacks) {
                activityCallback.onRestart(activity);
            }
        }
    }

    /**
     * Every callback is notified; no callback can consume the event and stop the ones after it.
     */
    public void onBackPressed() {
        if (activityCallbacks != null) {
            for (MainActivityCallback activityCallback : activityCallbacks) {
                activityCallback.onBackPressed();
            }
        }
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        if (activityCallbacks != null) {
            for (MainActivityCallback activityCallback : activityCallbacks) {
                activityCallback.onWindowFocusChanged(hasFocus);
            }
        }
    }

    /**
     * Passing null brings back the dialog that onError shows on failure.
     */
    public void setOnAuthResultListener(onThirdSDKAuthResultListener authResult) {
        this.onAuthResult = authResult;
    }

    /**
     * isSucc is false with null data when the request fails or the response has no user info.
     */
    public static interface onThirdSDKAuthResultListener {
        public void onAuthResult(boolean isSucc, int ret, String msg, ExtLoginResult data);
    }

    /**
     * 判断进程是否是主进程
     */
    public static boolean isMainProcess(Context context) {
        try {
            String myProcessName = getCurProcessName(context);
            //先判断这个Application是否是主进程
            if (context.getPackageName().equals(myProcessName)) {
                return true;
            }
            return false;
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * The running processes are searched for this pid; null is returned when none matches, and any
     * exception thrown here is caught by isMainProcess.
     */
    private static String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }
}
