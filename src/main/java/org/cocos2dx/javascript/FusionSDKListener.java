/*
 * Receives the fusion SDK's lifecycle callbacks and turns each into a JSON string handed to
 * SDKBridge.sendJsonToCocos2dx under an event name. The events cover init, auth/login, logout, pay
 * and exit. The events use these names: JD_ON_RESULT, JD_ON_AUTH_RESULT, JD_ON_LOGOUT,
 * JD_ON_PAY_RESULT, JD_ON_EXIT_GAME and JD_EXIT_GAME. One flag is shared across callbacks:
 * onSwitchAccount sets it, onLoginResponse clears it, and onAuthResponse reports it as "switch".
 * So an auth result that follows a switch carries true until the next login callback. The Activity
 * is held only weakly and is used solely to finish it on exit.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.util.Log;

import com.galsavan.android.fusion.FusionSDK;
import com.galsavan.android.fusion.FusionToken;
import com.galsavan.android.fusion.open.consts.FusionCode;
import com.galsavan.android.fusion.open.iface.IFusionSDKListener;
import com.galsavan.android.fusion.open.response.InitResponse;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK各种回调在此实现
 */
public class FusionSDKListener implements IFusionSDKListener {
    private static final String TAG = "FusionSDKListener";

    //是否是切换账号
    private boolean mIsSwitchAccount = false;
    //上下文
    private WeakReference<Activity> mActivityWeakRef = new WeakReference<>(null);



    /**
     * The weak reference lets the Activity be collected while the SDK still holds this listener.
     * getActivity can therefore return null.
     */
    public FusionSDKListener(Activity activity) {
        mActivityWeakRef = new WeakReference<>(activity);
    }


    private Activity getActivity() {
        return mActivityWeakRef.get();
    }

    /*
     * sdk启动
     */
    @Override
    public void onInitResponse(int code, InitResponse response) {
        Log.i(TAG, "# >>> sdk init onInitResponse");
        // On any code other than init success, the failure is reported through JD_AFReport and the
        // method returns without sending anything to the script side.
        if (code != FusionCode.CODE_INIT_SUCCESS) {
            // 初始化失败
            Log.i(TAG, "# >>> sdk init fail");
            SDKBridge.getInstance().JD_AFReport("sdk_init_fail",null,null,null,null,null);
            return;
        }
        Log.i(TAG, "# >>> sdk init success");
        String jsonSuc = response.getExtension();
        SDKBridge.getInstance().JD_AFReport("sdk_init_success",null,null,null,null,null);
        // The SDK's extension string is forwarded unchanged as the event payload.
        SDKBridge.getInstance().sendJsonToCocos2dx("JD_ON_RESULT", jsonSuc);
        return;
    }

    /*
     * SDK登录回调
     */
    @Override
    public void onAuthResponse(final FusionToken response) {
        Log.i(TAG, "# >>> 返回服务端登录认证的数据" + "isSuccess: " + response.isSuccess());
        boolean success = response.isSuccess();
        // If building the JSON throws, this stays empty, and the empty string is still sent below.
        String jsonSuc = "";
        if (success) {
            Log.i(TAG, "# >>> 返回服务端登录认证的数据" + "response: " + response);
            /**
             * uKey是SDK生成的用户唯一标识，游戏方服务端需要通过uKey作为用户唯一标识。
             */
            String uKey = response.getUKey();
            String token = response.getToken();
            String sdkcid = response.getExtension();
            Log.i(TAG, "# >>> uKey: " + response.getUKey());
            Log.i(TAG, "# >>> Token received: " + (token != null));

            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("suc", true);//登录是否成功
                jsonObject.put("msg", "");//失败消息
                // The same uKey fills all four user id and name fields.
                jsonObject.put("userID", uKey);//平台uid
                jsonObject.put("sdkUserID", uKey);//平台uid
                jsonObject.put("userName", uKey);//平台uid
                jsonObject.put("sdkUserName", uKey);//平台uid
                jsonObject.put("sdkCID", sdkcid);//厂商ChannelID
                jsonObject.put("token", token);
                jsonObject.put("sdkExtArgs", "");
                // True only when onSwitchAccount ran after the last onLoginResponse.
                jsonObject.put("switch", mIsSwitchAccount);//是否是切换账号
                jsonObject.put("sandBox", false);//是否是沙盒环境
                jsonSuc = jsonObject.toString();

            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.i(TAG, "# >>> 返回服务端登录认证的数据" + "JD_ON_AUTH_RESULT: " + response);
        } else {
            Log.i(TAG, "# >>> login fail: " + response);
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("suc", false);//登录是否成功
                jsonObject.put("msg", "登录令牌错误");//失败消息
                jsonSuc = jsonObject.toString();
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

        }

        // Success and failure both go out under JD_ON_AUTH_RESULT. The script side tells them
        // apart by "suc".
        SDKBridge.getInstance().sendJsonToCocos2dx("JD_ON_AUTH_RESULT", jsonSuc);


    }
    /*
     * SDK登出回调
     */
    @Override
    public void onLogoutResponse(int code, String jsonStr) {
        String jsonSuc = "";
        // Success and failure build the same shape, with code and the SDK's message, and differ
        // only in "suc".
        switch (code) {
            case FusionCode.CODE_LOGOUT_SUCCESS:
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("suc", true);//登出是否成功
                    jsonObject.put("code", code);//失败码
                    jsonObject.put("msg", jsonStr);//失败消息
                    jsonSuc = jsonObject.toString();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case FusionCode.CODE_LOGOUT_FAIL:
                Log.i(TAG, "# >>> logout fail");
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("suc", false);//登出是否成功
                    jsonObject.put("code", code);//失败码
                    jsonObject.put("msg", jsonStr);//失败消息
                    jsonSuc = jsonObject.toString();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:
                // Any other logout code sends nothing.
                return;
        }


        SDKBridge.getInstance().sendJsonToCocos2dx("JD_ON_LOGOUT", jsonSuc);

    }

    /*
     * SDK登录回调
     */
    @Override
    public void onLoginResponse(int code, String jsonStr) {
        // Cleared on every login callback, before the code is checked, so a later auth result no
        // longer reports a switch.
        mIsSwitchAccount = false;
        String jsonSuc = "";
        switch (code) {
            // action_login_error
            case FusionCode.CODE_LOGIN_CANCEL:
            // Cancel and failure are handled the same way: "suc" is false and the SDK's string
            // becomes msg.
            case FusionCode.CODE_LOGIN_FAIL:
                Log.i(TAG, "# >>> login fail: " + jsonStr);
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("suc", false);//登录是否成功
                    jsonObject.put("msg", jsonStr);//失败消息
                    jsonSuc = jsonObject.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                break;

            default:
                // Other login codes, including success, send nothing here. A successful login is
                // reported through onAuthResponse.
                return;
        }
        // Uses the same event name as onAuthResponse, so the script side receives login failures
        // and auth results on one channel.
        SDKBridge.getInstance().sendJsonToCocos2dx("JD_ON_AUTH_RESULT", jsonSuc);

    }

    /*
     * SDK支付回调
     */
    @Override
    public void onPayResponse(int code, String jsonStr) {
        switch (code) {
            // action_pay_success
            case FusionCode.CODE_PAY_COMPLETE:
                String jsonSuc = "";

                try {
                    JSONObject jsonObject = new JSONObject();
                    // jsonStr is stored as a string value, not parsed, so its content arrives
                    // escaped inside "extension".
                    jsonObject.put("extension", jsonStr);
                    jsonSuc = jsonObject.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                SDKBridge.getInstance().sendJsonToCocos2dx("JD_ON_PAY_RESULT", jsonSuc);
                break;

            // action_pay_error
            case FusionCode.CODE_PAY_FAIL:
                // A failed payment is only logged. No event reaches the script side.
                Log.i(TAG, "# >>> pay fail: " + jsonStr);
                break;

            default:
                return;
        }
    }

    /*
     * 退出弹框响应
     */
    @Override
    public void onExitResponse(int code, String jsonStr) {
        Log.i(TAG, "# >>> onExitResult: " + jsonStr);
        switch (code) {
            // action_exit
            case FusionCode.CODE_EXIT_CONTINUE:
                // The script side is notified first. The 650 ms delay below gives it time to act
                // before the process ends.
                SDKBridge.getInstance().sendJsonToCocos2dx("JD_ON_EXIT_GAME", "{}");
                FusionSDK.getInstance().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Activity activity = getActivity();
                        // The Activity may already have been collected, in which case only the
                        // process kill runs.
                        if (activity != null) {
                            activity.finish();
                        }
                        // Runs whether or not an Activity was found, ending the app's process.
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                }, 650L);

                break;

            // action_exit_cancel
            case FusionCode.CODE_EXIT_CANCEL:
                Log.i(TAG, "# >>> exit cancel");
                break;
            case FusionCode.CODE_EXIT_REQUEST:
                // An exit request, unlike the confirm case, only notifies the script side. Nothing
                // is finished or killed here.
                SDKBridge.getInstance().sendJsonToCocos2dx("JD_EXIT_GAME", "{}");
                break;
            default:
                return;
        }
    }
    @Override
    public void onSwitchAccount() {
        // Read by the next onAuthResponse to set "switch". onLoginResponse resets it.
        mIsSwitchAccount = true;
        Log.i(TAG, "# >>> SDK 切换帐号并登录成功");
    }
}
