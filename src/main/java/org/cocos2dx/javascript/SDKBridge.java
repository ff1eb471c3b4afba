/*
 * Bridges calls from the Cocos2d-x JavaScript side to native Android SDKs: a fusion SDK for login,
 * payment, role data and exit, an ad library for rewarded video, and a device-info helper. Each
 * public entry point posts its work to the main looper, where a matching *InMainThread method runs
 * it. Every result or ad event goes back through sendJsonToCocos2dx, which wraps it as JSON and
 * runs a script on the GL thread. All calls depend on one shared Activity that setActivity stores
 * weakly, so it must be set before anything else is called.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.obmenia.sdk.permission.ProtocolGuideline;
import com.galsavan.android.common.Numeric;
import com.galsavan.android.fusion.FusionSDK;
import com.galsavan.android.fusion.open.parameters.ExtraParameters;
import com.galsavan.android.fusion.open.parameters.PaymentParameters;
import com.dalretra.adunify.AdUnifyManager;
import com.dalretra.adunify.reward.IRewardAdListener;
import com.dalretra.adunify.reward.IRewardAdStatusListener;

import java.lang.ref.WeakReference;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class SDKBridge {
    /**
     * Log tag taken from the class name, so every message reads "SDKBridge".
     */
    private final static String TAG = SDKBridge.class.getSimpleName();

    /**
     * Starts as a reference to null, so getActivity returns null, not a NullPointerException,
     * before setActivity is called. The reference is weak, so this process-wide singleton does not
     * keep a destroyed Activity alive. Every main-thread method checks for null and drops its
     * request when the Activity is gone.
     */
    private WeakReference<Activity> mActivityWeakRef = new WeakReference<Activity>(null);

    /**
     * Bound to the main looper, so a Runnable posted from any caller thread, such as the JS bridge
     * or GL thread, runs on the UI thread where the SDK calls are made.
     */
    private Handler mHandle = new Handler(Looper.getMainLooper());

    /**
     * Private so the only instance is the one the holder class creates.
     */
    private SDKBridge(){}

    /**
     * Holder idiom: the JVM builds the instance the first time getInstance touches this class, and
     * class initialization makes that creation happen once, even under concurrent calls.
     */
    private static class SDKBridgeHolder{
        private final static SDKBridge instance = new SDKBridge();
    }

    /**
     * Returns the single shared bridge; every caller sees the same stored Activity and handler.
     */
    public static SDKBridge getInstance(){
        return SDKBridgeHolder.instance;
    }

    /**
     * Replaces the stored reference rather than changing the old one, so a new Activity after
     * recreation takes over at once. Requests already queued on the handler read whatever Activity
     * is stored when they run.
     */
    public void setActivity(Activity activity) {
        mActivityWeakRef = new WeakReference<>(activity);
    }

    /**
     * May return null if no Activity was set or the last one has been garbage-collected.
     */
    public Activity getActivity() {
        return mActivityWeakRef.get();
    }

    /**
     * Returns at once; SDK listener registration and init happen later on the main thread in
     * initInMainThread.
     */
    public void init() {
        Log.e(TAG, "# >>> [B] SDKBridge初始化 init");
        mHandle.post(new Runnable() {
            @Override
            public void run() {
                SDKBridge.this.initInMainThread();
            }
        });
    }

    /**
     * Asynchronous: the device id reaches JS as a JD_DEVICE_ID event, not as a return value.
     */
    public void getDeviceId() {
        mHandle.post(new Runnable() {
            @Override
            public void run() {
                SDKBridge.this.getDeviceIdInMainThread();
            }
        });
    }
    
    /**
     * Like the other getters, this only queues work; the answer arrives later as a JD_IMSI event.
     */
    public void getIMSI() {
        mHandle.post(new Runnable() {
            @Override
            public void run() {
                SDKBridge.this.getIMSIInMainThread();
            }
        });
    }

    /**
     * Result is delivered as a JD_NETWORK_TYPE event.
     */
    public void getNetworkType() {
        mHandle.post(new Runnable() {
            @Override
            public void run() {
                SDKBridge.this.getNetworkTypeInMainThread();
            }
        });
    }

    /**
     * Result is delivered as a JD_OPERATOR event.
     */
    public void getOperator() {
        mHandle.post(new Runnable() {
            @Override
            public void run() {
                SDKBridge.this.getOperatorInMainThread();
            }
        });
    }

    /**
     * The login outcome is not returned here; any reply comes through the listener that
     * initInMainThread registered on the SDK.
     */
    public void login() {
        mHandle.post(new Runnable() {
            @Override
            public void run() {
                loginInMainThread();
            }
        });
    }

    /**
     * Runs switchLoginInMainThread on the main thread, which calls the SDK's logout with the
     * current Activity.
     */
    public void switchLogin() {
        mHandle.post(new Runnable() {
            @Override
            public void run() {
                switchLoginInMainThread();
            }
        });
    }

    /**
     * Posts the SDK logout call to the main thread.
     */
    public void logout() {
        mHandle.post(new Runnable() {
            @Override
            public void run() {
                logoutInMainThread();
            }
        });
    }

    /**
     * Takes the order as a JSON string. Parsing and the SDK call both happen later on the main
     * thread, so a malformed string fails there without any error reaching the caller.
     */
    public void pay(final String payParamsString) {
        mHandle.post(new Runnable() {
            @Override
            public void run() {
                payInMainThread(payParamsString);
            }
        });
    }

    /**
     * Takes role and server data as a JSON string. Parsing and submission happen on the main
     * thread in submitExtraDataInMainThread.
     */
    public void submitExtraData(final String extraParamsString) {
        mHandle.post(new Runnable() {
            @Override
            public void run() {
                submitExtraDataInMainThread(extraParamsString);
            }
        });
    }

    /**
     * Posts the JSON string to afReportInMainThread on the main thread.
     */
    public void afReport(final String jsonString) {
        mHandle.post(new Runnable() {
            @Override
            public void run() {
                afReportInMainThread(jsonString);
            }
        });
    }

    /**
     * Packs the six fields into one JSON object and hands its text to afReport. org.json's put
     * with a null value stores no key, so JD_AFReport("loading_start", null, null, null, null,
     * null) from initInMainThread gives {"eventName":"loading_start"}. Any exception is printed
     * and the report is skipped.
     */
    void JD_AFReport(String eventName, String roleID, String roleName, String serverID, String serverName, String vip) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("eventName", eventName);
            jsonObject.put("roleID", roleID);
            jsonObject.put("roleName", roleName);
            jsonObject.put("serverID", serverID);
            jsonObject.put("serverName", serverName);
            jsonObject.put("vip", vip);
            afReport(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Posts the user-center request with its raw parameter string to the main thread.
     */
    public void openUserCenter(final String ucParamsString) {
        mHandle.post(new Runnable() {
            @Override
            public void run() {
                openUserCenterInMainThread(ucParamsString);
            }
        });
    }

    /**
     * Posts the customer-service request with its raw parameter string to the main thread.
     */
    public void openCustomerService(final String csParamsString) {
        mHandle.post(new Runnable() {
            @Override
            public void run() {
                openCustomerServiceInMainThread(csParamsString);
            }
        });
    }

    /**
     * Posts the SDK exit call to the main thread.
     */
    public void exit() {
        mHandle.post(new Runnable() {
            @Override
            public void run() {
                SDKBridge.this.exitInMainThread();
            }
        });
    }

    /**
     * Loads a rewarded ad by placement id. The outcome reaches JS as JD_ON_REWARDED_AD_LOADED or
     * JD_ON_REWARDED_AD_FAILED_TO_LOAD, each carrying the same id so JS can match it to its
     * request.
     */
    public void loadRewardedAd(String id){
        // Rejects a null or empty id before anything is posted, so no callback and no JS event
        // ever follow.
        if (TextUtils.isEmpty(id)){
            Log.e(TAG, "# >>> [B] Load rewardAdId is empty");
            return;
        }
        mHandle.post(new Runnable() {
            @Override
            public void run() {
                // Read when the Runnable runs, not when the load was asked for. If the Activity
                // has gone by then, the load is dropped without any event.
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                // The anonymous listener captures id, so each load's callbacks report their own
                // placement even when several loads overlap.
                AdUnifyManager.getInstance().loadRewardAd(activity, id, new IRewardAdListener() {
                    @Override
                    public void onAdFailed(int error, String reason) {
                        Log.i(TAG, "# >>> [B] onAdFailed: " + id + " reason: " + reason + " (" + error + ")");
                        String strJSON="";
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("id",id);
                            jsonObject.put("error",error);
                            jsonObject.put("reason",reason); //错误原因
                            strJSON = jsonObject.toString();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        sendJsonToCocos2dx("JD_ON_REWARDED_AD_FAILED_TO_LOAD", strJSON);
                    }

                    @Override
                    public void onAdLoaded() {
                        Log.i(TAG, "# >>> [B] onAdLoaded: " + id);
                        String strJSON="";
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("id",id);
                            strJSON = jsonObject.toString();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        sendJsonToCocos2dx("JD_ON_REWARDED_AD_LOADED", strJSON);
                    }

                });
            }
        });
    }


    /**
     * Parses params before checking id. Unparsable params, or params without a "type" key
     * (getString throws for a missing key), are caught, printed and end the call. After that, type
     * is only checked for being non-empty; the load itself uses only id and emits the same events
     * as the one-argument version.
     */
    public void loadRewardedAd(String id,String params) throws JSONException {
        try {
            JSONObject jsonObject = new JSONObject(params);
            String type = jsonObject.getString("type");
            if (TextUtils.isEmpty(type)){
                Log.e(TAG, "# >>> [B] Load rewardAdId is empty");
                return;
            }
            // Same empty-id guard as the one-argument overload, reached only after params parsed.
            if (TextUtils.isEmpty(id)){
                Log.e(TAG, "# >>> [B] Load rewardAdId is empty");
                return;
            }
            mHandle.post(new Runnable() {
                @Override
                public void run() {
                    Activity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    // Same request and listener as loadRewardedAd(String), so JS cannot tell from
                    // the events which overload started the load.
                    AdUnifyManager.getInstance().loadRewardAd(activity, id, new IRewardAdListener() {
                        @Override
                        public void onAdFailed(int error, String reason) {
                            Log.i(TAG, "# >>> [B] onAdFailed: " + id + " reason: " + reason + " (" + error + ")");
                            String strJSON="";
                            try {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("id",id);
                                jsonObject.put("error",error);
                                jsonObject.put("reason",reason); //错误原因
                                strJSON = jsonObject.toString();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            sendJsonToCocos2dx("JD_ON_REWARDED_AD_FAILED_TO_LOAD", strJSON);
                        }

                        @Override
                        public void onAdLoaded() {
                            Log.i(TAG, "# >>> [B] onAdLoaded: " + id);
                            String strJSON="";
                            try {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("id",id);
                                strJSON = jsonObject.toString();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            sendJsonToCocos2dx("JD_ON_REWARDED_AD_LOADED", strJSON);
                        }

                    });
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a previously loaded rewarded ad. Each ad-library callback becomes one JS event tagged
     * with the id: clicked, error, shown, closed, reward earned and playback completed.
     */
    public void showRewardedVideo(String id) {
        if (TextUtils.isEmpty(id)) {
            Log.w(TAG, "# >>> Show rewardAdId is empty");
            return;
        }
        // Copied into a final local so the Runnable and listener below can capture it.
        final String rewardAdId = id;
        Log.w(TAG, "# >>> showRewardedVideo type:"+rewardAdId);
        mHandle.post(new Runnable() {
            @Override
            public void run() {
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                Log.w(TAG, "# >>> showRewardedVideo rewardAdId:"+rewardAdId);
                // The order in which these callbacks fire is set by the ad library. Each one only
                // forwards its event to JS, so reward handling depends on JS reacting to
                // JD_ON_USER_EARNED_REWARD.
                AdUnifyManager.getInstance().showRewardAd(activity, rewardAdId, new IRewardAdStatusListener() {

                    @Override
                    public void onAdClicked() {
                        Log.i(TAG, ">>> 激励广告被点击");
                        String strJSON="";
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("id",rewardAdId);
                            strJSON = jsonObject.toString();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        sendJsonToCocos2dx("JD_ON_REWARDED_VIDEO_AD_PLAY_CLICKED", strJSON);
                    }

                    @Override
                    public void onAdError(int error, String reason) {
                        Log.i(TAG, ">>> 在广告播放过程中出现异常");
                        String strJSON="";
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("id",rewardAdId);
                            jsonObject.put("error",error);
                            jsonObject.put("reason",reason); //错误原因
                            strJSON = jsonObject.toString();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        sendJsonToCocos2dx("JD_ON_REWARDED_AD_FAILED_TO_SHOW", strJSON);
                    }

                    @Override
                    public void onAdShow() {
                        Log.i(TAG, ">>> 激励广告展示");
                        String strJSON="";
                        try {
                            JSONObject jsonObject = new JSONObject();
                            //加入 JD_ON_REWARDED_AD_OPENED 应该是展示的意思
                            jsonObject.put("id",rewardAdId);
                            strJSON = jsonObject.toString();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        sendJsonToCocos2dx("JD_ON_REWARDED_AD_OPENED", strJSON);
                    }

                    @Override
                    public void onAdClosed() {
                        Log.i(TAG, ">>> 激励广告被用户关闭");
                        String strJSON="";
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("id",rewardAdId);
                            strJSON = jsonObject.toString();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        sendJsonToCocos2dx("JD_ON_REWARDED_AD_CLOSED", strJSON);
                    }

                    @Override
                    public void onAdReward() {
                        Log.i(TAG, ">>> 用户达成奖励，开发者可以在该接口中给用户发放奖励，同一个广告对象只会回调一次");
                        String strJSON="";
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("id",rewardAdId);
                            strJSON = jsonObject.toString();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        sendJsonToCocos2dx("JD_ON_USER_EARNED_REWARD", strJSON);
                    }

                    @Override
                    public void onAdCompleted() {
                        Log.i(TAG, ">>> 激励广告视频播放结束");
                        String strJSON="";
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("id",rewardAdId);
                            strJSON = jsonObject.toString();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        sendJsonToCocos2dx("JD_ON_REWARDED_VIDEO_AD_PLAY_END", strJSON);
                    }

                });
            }
        });
    }



    /**
     * Logs adid, aid and exp, but only id reaches showRewardAd. Its events and payloads match the
     * one-argument overload exactly.
     */
    public void showRewardedVideo(String id,String adid,String aid,String exp) {
        if (TextUtils.isEmpty(id)) {
            Log.w(TAG, "# >>> [B] Show rewardAdId is empty");
            return;
        }
        final String rewardAdId = id;
        Log.w(TAG, "# >>> [B] Show rewardAdId is mHandle.post:"+mHandle);
        Log.w(TAG, "# >>> [B] Show rewardAdId is adId:"+rewardAdId);
        Log.w(TAG, "# >>> [B] Show rewardAdId is oId:"+adid);
        Log.w(TAG, "# >>> [B] Show rewardAdId is sId:"+aid);
        Log.w(TAG, "# >>> [B] Show rewardAdId is exParams:"+exp);
        // Like the other overload, the Activity is read only when this runs. Here a missing
        // Activity is logged before returning.
        mHandle.post(new Runnable() {
                         @Override
                         public void run() {
                             Activity activity = getActivity();
                             if (activity == null) {
                                 Log.w(TAG, "# >>> [B] Show rewardAdId is activity == null");
                                 return;
                             }
                             AdUnifyManager.getInstance().showRewardAd(activity, rewardAdId, new IRewardAdStatusListener() {
                                 @Override
                                 public void onAdClicked() {
                                     Log.i(TAG, "# >>> [B] onAdClicked");
                                             String strJSON="";
                                             try {
                                                 JSONObject jsonObject = new JSONObject();
                                                 jsonObject.put("id",rewardAdId);
                                                 strJSON = jsonObject.toString();
                                             } catch (JSONException e) {
                                                 e.printStackTrace();
                                             }
                                             sendJsonToCocos2dx("JD_ON_REWARDED_VIDEO_AD_PLAY_CLICKED", strJSON);
                                 }

                                         @Override
                                         public void onAdError(int error, String reason) {
                                             Log.i(TAG, "# >>> [B] onAdError: " + reason + "(" + error + ")");
                                             String strJSON = "";
                                             try {
                                                 JSONObject jsonObject = new JSONObject();
                                                 jsonObject.put("id", rewardAdId);
                                                 jsonObject.put("error", error);
                                                 jsonObject.put("reason", reason); //错误原因
                                                 strJSON = jsonObject.toString();
                                             } catch (JSONException e) {
                                                 e.printStackTrace();
                                             }
                                             sendJsonToCocos2dx("JD_ON_REWARDED_AD_FAILED_TO_SHOW", strJSON);
                                         }

                                         @Override
                                         public void onAdShow() {
                                             Log.i(TAG, "# >>> [B] onAdShow");
                                             String strJSON = "";
                                             try {
                                                 JSONObject jsonObject = new JSONObject();
                                                 //加入 JD_ON_REWARDED_AD_OPENED 应该是展示的意思
                                                 jsonObject.put("id", rewardAdId);
                                                 strJSON = jsonObject.toString();
                                             } catch (JSONException e) {
                                                 e.printStackTrace();
                                             }
                                             sendJsonToCocos2dx("JD_ON_REWARDED_AD_OPENED", strJSON);
                                         }

                                         @Override
                                         public void onAdClosed() {
                                             Log.i(TAG, "# >>> [B] onAdClosed");
                                             String strJSON = "";
                                             try {
                                                 JSONObject jsonObject = new JSONObject();
                                                 jsonObject.put("id", rewardAdId);
                                                 strJSON = jsonObject.toString();
                                             } catch (JSONException e) {
                                                 e.printStackTrace();
                                             }
                                             sendJsonToCocos2dx("JD_ON_REWARDED_AD_CLOSED", strJSON);
                                         }

                                         @Override
                                         public void onAdReward() {
                                             Log.i(TAG, "# >>> [B] onAdReward");
                                             String strJSON = "";
                                             try {
                                                 JSONObject jsonObject = new JSONObject();
                                                 jsonObject.put("id", rewardAdId);
                                                 strJSON = jsonObject.toString();
                                             } catch (JSONException e) {
                                                 e.printStackTrace();
                                             }
                                             sendJsonToCocos2dx("JD_ON_USER_EARNED_REWARD", strJSON);
                                         }

                                         @Override
                                         public void onAdCompleted() {
                                             Log.i(TAG, "# >>> [B] onAdCompleted");
                                             String strJSON = "";
                                             try {
                                                 JSONObject jsonObject = new JSONObject();
                                                 jsonObject.put("id", rewardAdId);
                                                 strJSON = jsonObject.toString();
                                             } catch (JSONException e) {
                                                 e.printStackTrace();
                                             }
                                             sendJsonToCocos2dx("JD_ON_REWARDED_VIDEO_AD_PLAY_END", strJSON);
                                         }

                             });
                         }
                     });
    }

    /**
     * Runs on the main thread. The listener is set before init, so callbacks that init triggers
     * already have a receiver. A loading_start report follows.
     */
    private void initInMainThread() {
        Log.i(TAG, "# >>> [B] JD_Init");
        final Activity activity = this.getActivity();
        if (activity == null) {
            return;
        }
        FusionSDK.getInstance().setSDKListener(new FusionSDKListener(activity));
        FusionSDK.getInstance().init(activity);
        // Reported after init has been called; the resulting JSON carries only eventName because
        // every other argument is null.
        JD_AFReport("loading_start", null, null, null, null, null);
    }

    /**
     * Tries the device id from AndroidUtil first. If that is empty or null, it falls back to the
     * OAID on a worker thread, so the main thread never waits for it. Either path ends in one
     * JD_DEVICE_ID event.
     */
    private void getDeviceIdInMainThread() {
        final Activity activity = this.getActivity();
        if (activity == null) {
            return;
        }
        String deviceId = AndroidUtil.getDeviceID(activity);
        // A non-empty id is answered synchronously on the main thread, and the return stops the
        // OAID fallback from also firing.
        if (!TextUtils.isEmpty(deviceId)) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("device_id", deviceId);
                sendJsonToCocos2dx("JD_DEVICE_ID", jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        }
        // Fall back to the OAID, fetched off the main thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on the worker thread. If the OAID is null, put stores no key and JS
                // receives {} as data. sendJsonToCocos2dx may be called from this thread because
                // it only reads the Activity and hands the script to the GL thread.
                String deviceId = AndroidUtil.getOAID(activity);
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("device_id", deviceId);
                    sendJsonToCocos2dx("JD_DEVICE_ID", jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Reads the IMSI through AndroidUtil and always sends a JD_IMSI event when an Activity exists.
     * A null result gives an object without the "imsi" key.
     */
    private void getIMSIInMainThread() {
        Activity activity = this.getActivity();
        if (activity == null) {
            return;
        }
        String imsi = AndroidUtil.getIMSI(activity);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("imsi", imsi);
            sendJsonToCocos2dx("JD_IMSI", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends AndroidUtil's network type as JD_NETWORK_TYPE under the key "network_type".
     */
    private void getNetworkTypeInMainThread() {
        Activity activity = this.getActivity();
        if (activity == null) {
            return;
        }
        String networkType = AndroidUtil.getNetworkType(activity);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("network_type", networkType);
            sendJsonToCocos2dx("JD_NETWORK_TYPE", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends AndroidUtil's operator value as JD_OPERATOR under the key "operator".
     */
    private void getOperatorInMainThread() {
        Activity activity = this.getActivity();
        if (activity == null) {
            return;
        }
        String operator = AndroidUtil.getOperator(activity);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("operator", operator);
            sendJsonToCocos2dx("JD_OPERATOR", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void adsInitInMainThread(){
    }

    /**
     * Starts the SDK login UI with the current Activity. The result comes through the listener
     * registered in initInMainThread.
     */
    private void loginInMainThread(){
        Log.i(TAG, "# >>> [B] JD_Login");
        Activity activity = this.getActivity();
        if (activity == null) {
            return;
        }
        FusionSDK.getInstance().login(activity);
    }

    /**
     * Makes the same SDK call as logoutInMainThread: logout with the current Activity.
     */
    private void switchLoginInMainThread() {
        Log.i(TAG, "# >>> [B] JD_SwitchLogin");
        Activity activity = this.getActivity();
        if (activity == null) {
            return;
        }
        FusionSDK.getInstance().logout(activity);
    }

    /**
     * Calls the SDK logout with the current Activity; nothing is sent to JS from here.
     */
    private void logoutInMainThread() {
        Log.i(TAG, "# >>> [B] JD_Logout");
        Activity activity = this.getActivity();
        if (activity == null) {
            return;
        }
        FusionSDK.getInstance().logout(activity);
    }

    /**
     * Turns the JS order JSON into PaymentParameters and starts the SDK payment. Any exception,
     * from parsing or from the SDK call, is caught and printed, so JS gets no reply from here.
     */
    private void payInMainThread(String params) {
        Activity activity = this.getActivity();
        if (activity == null) {
            return;
        }
        Log.i(TAG, "# >>> [B] payInMainThread: : "+params);
        try {
            // Throws if params is not a JSON object. Control then jumps to the catch and no
            // payment starts.
            JSONObject jsonObject = new JSONObject(params);

            // optString returns "" for a missing key, so absent fields go to the SDK as empty
            // strings, not null. ratio, buyNum and union are read but never set on payParams.
            String productId = jsonObject.optString("productId");
            String productName = jsonObject.optString("productName");
            String productDesc = jsonObject.optString("productDesc");
            String price = jsonObject.optString("price");
            String ratio = jsonObject.optString("ratio");
            String buyNum = jsonObject.optString("buyNum");
            String serverID = jsonObject.optString("serverID");
            String serverName = jsonObject.optString("serverName");
            String roleID = jsonObject.optString("roleID");
            String roleName = jsonObject.optString("roleName");
            String roleLevel = jsonObject.optString("roleLevel");
            String payNotifyUrl = jsonObject.optString("payNotifyUrl");
            String vip = jsonObject.optString("vip");
            String ext = jsonObject.optString("extension");
            String union = jsonObject.optString("union");
            String cpOrderId = jsonObject.optString("cp_order_no");
            String pay_url = jsonObject.optString("pay_url");

            PaymentParameters payParams = new PaymentParameters();
            payParams.setCpOrderId(cpOrderId);
            payParams.setProductId(productId);
            payParams.setProductName(productName);
            // An empty description is replaced by the product name. For example
            // {"productName":"Gem Pack"} with no productDesc sends "Gem Pack" as the description.
            payParams.setProductDesc(TextUtils.isEmpty(productDesc) ?
                    productName : productDesc);
            // The price string is converted by Numeric.convertToNumber with 0 as the int-typed
            // second argument, unlike the 0L used for the timestamps in
            // submitExtraDataInMainThread.
            payParams.setPrice(Numeric.convertToNumber(price, 0));
            payParams.setServerId(serverID);
            payParams.setServerName(serverName);
            payParams.setRoleId(roleID);
            payParams.setRoleName(roleName);
            payParams.setRoleVip(vip);
            payParams.setRoleLevel(roleLevel);
            payParams.setExtension(ext);
            payParams.setPayCallUrl(pay_url);
            // Sets the notify URL only when JS supplied one; otherwise the field keeps whatever
            // PaymentParameters holds by default. pay_url, by contrast, is set even when empty.
            if (!TextUtils.isEmpty(payNotifyUrl)) {
                Log.i(TAG, "# >>> [B] payNotifyUrl: : "+payNotifyUrl);
                payParams.setNotifyUrl(payNotifyUrl);
            }
            payParams.setFixedPayments(true);
            Log.i(TAG, "# >>> [B] payparameters: : "+payParams.toString());
            // Called only after every field is set. The payment result comes through the SDK
            // listener, not as a return value.
            FusionSDK.getInstance().pay(activity, payParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the JS role JSON onto ExtraParameters and submits it. Only a JSONException is caught
     * here, so other exceptions from the SDK propagate out of the posted Runnable.
     */
    private void submitExtraDataInMainThread(String params) {
        Activity activity = this.getActivity();
        if (activity == null) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(params);
            // dataType arrives as a string and is converted to a number below; optString's "" for
            // a missing key goes through the same conversion.
            String dataType = jsonObject.optString("dataType");
            // 角色信息
            String roleID = jsonObject.optString("roleID");
            String roleName = jsonObject.optString("roleName");
            String roleLevel = jsonObject.optString("roleLevel");
            String roleCreateTime = jsonObject.optString("roleCreateTime");
            String roleLevelUpTime = jsonObject.optString("roleLevelUpTime");
            String serverID = jsonObject.optString("serverID");
            String serverName = jsonObject.optString("serverName");
            String moneyNum = jsonObject.optString("moneyNum");
            String vipLv = jsonObject.optString("vipLv");
            // 工会信息
            String union = jsonObject.optString("unionName");

            ExtraParameters extraParams = new ExtraParameters();
            // The int-typed 0 picks the int conversion, matching the numeric data type field.
            extraParams.setDataType(Numeric.convertToNumber(dataType, 0));
            extraParams.setServerId(serverID);
            extraParams.setServerName(serverName);
            extraParams.setRoleId(roleID);
            extraParams.setRoleName(roleName);
            extraParams.setRoleLevel(roleLevel);
            extraParams.setRoleVip(vipLv);
            extraParams.setRoleSociaty(union);
            // Creation and level-up times use 0L, the long form, because they are timestamps.
            extraParams.setRoleCreateTime(Numeric.convertToNumber(roleCreateTime, 0L));
            extraParams.setRoleLevelUpTime(Numeric.convertToNumber(roleLevelUpTime, 0L));

            FusionSDK.getInstance().submitExtraData(activity, extraParams);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void afReportInMainThread(String jsonString){
        this.getActivity();
    }


    private void openUserCenterInMainThread(String ucParamsString) {
        Activity activity = this.getActivity();
        if (activity == null) {
            return;
        }
    }

    private void openCustomerServiceInMainThread(String customServiceParams) {
        Activity activity = this.getActivity();
        if (activity == null) {
            return;
        }
    }

    /**
     * Calls the SDK exit with the current Activity. Nothing is sent to JS from here.
     */
    private void exitInMainThread() {
        Activity activity = this.getActivity();
        if (activity == null) {
            return;
        }
        FusionSDK.getInstance().exit(activity);
    }

    /**
     * 发送SDK的json消息到cocos2d-x的JS引擎中
     *
     * @param action 消息类型，根据文档来
     * @param data 消息JSON数据，根据文档来
     */
    void sendJsonToCocos2dx(final String action, String data) {
        // Only an AppActivity can deliver, because runOnGLThread is a method of that class. With
        // no Activity, or an Activity of another type, the event is dropped without any log.
        final Activity activity = this.getActivity();
        if (!(activity instanceof AppActivity)) {
            return;
        }

        try {
            JSONObject jsonData = new JSONObject();
            jsonData.put("action", action);
            // data is stored as a string, not a nested object, so JS must parse it a second time.
            // For example data {"id":"a"} becomes "data":"{\"id\":\"a\"}".
            jsonData.put("data", data);

            // The message is embedded in a JS string literal: backslashes are doubled first, then
            // each quote gets a backslash. The order matters, since doubling after would also
            // double the escapes just added for the quotes. {"action":"X"} becomes
            // {\"action\":\"X\"}, which the JS engine reads back as the original text.
            String message = jsonData.toString();
            isJsonString(message);
            // JS注册全局事件接收该事件
            final String script = String.format("cc.director.emit(\"RECEIVE_SDK_JSON\", \"%s\")",
                    message.replaceAll("\\\\", "\\\\\\\\")
                                    .replaceAll("\"", "\\\\\""));

            Log.i(TAG, "# >>> [B] sendJsonToCocos2dx: action: " + action + " | " + script);
            ((AppActivity) activity).runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    // Evaluated on the GL thread, where the JS engine runs. The script emits
                    // RECEIVE_SDK_JSON through cc.director, and JS listeners on that event pick it
                    // out by action.
                    Cocos2dxJavascriptJavaBridge.evalString(script);
                }
            });
        } catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Returns true when str parses as a JSON object; a parse failure is printed and gives false.
     */
    private boolean isJsonString(String str){
        try {
            new JSONObject(str);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Shows the ProtocolGuideline screen over the current Activity, doing nothing if no Activity
     * is set.
     */
    void showDialog() {
        Activity activity = this.getActivity();
        if (activity == null) {
            return;
        }
        // The Runnable given to ProtocolGuideline.show has an empty body, so nothing runs from
        // this class when the library invokes it.
        ProtocolGuideline.show(activity, new Runnable() {
            @Override
            public void run() {

            }
        });
    }
}
