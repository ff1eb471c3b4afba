/*
 * Entry point for building form requests. Each postX method makes a PostFormBuilder for one
 * BaseService address, and RequestCall later sends the encoded body through postForm to
 * OkHttpManger. channelPost takes appid and the current user's session when the builder is
 * created, so a login that completes afterwards is not seen by that builder.
 */
package com.obmenia.sdk.utils;

import android.text.TextUtils;

import com.obmenia.BeSdk;
import com.obmenia.sdk.model.SDKUser;
import com.obmenia.sdk.net.http.PostFormBuilder;
import com.obmenia.sdk.net.service.BaseService;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.okhttp.HttpConstants;
import com.obmenia.sdk.okhttp.MainThreadCallback;
import com.obmenia.sdk.okhttp.OkHttpManger;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Form requests of the channel SDK. The builders for the channel server's endpoints also send
 * the game id (appid) and, once a user is logged in, his name and session (uname, phpsessid),
 * unless the caller sets those fields itself; post() sends only what the caller adds.
 */
public class HttpUtils {
    private static HttpUtils instance;

    private HttpUtils() {
    }

    public static HttpUtils getInstance() {
        if (instance == null) {
            instance = new HttpUtils();
        }
        return instance;
    }

    public PostFormBuilder post() {
        return new PostFormBuilder();
    }

    public PostFormBuilder postBASE_URL() {
        // The BaseService field is read at call time, so a reassigned address is used by the next
        // builder.
        return channelPost(BaseService.BASE_URL);
    }

    public PostFormBuilder postLOGIN_URL() {
        return channelPost(BaseService.LOGIN_URL);
    }

    public PostFormBuilder postJH_URL() {
        return channelPost(BaseService.JH_URL);
    }

    public PostFormBuilder postREPORT_URL() {
        return channelPost(BaseService.REPORT_URL);
    }

    public PostFormBuilder postPay_URL() {
        return channelPost(BaseService.Pay_URL);
    }

    public PostFormBuilder postPayChange_URL() {
        return channelPost(BaseService.PayChange_URL);
    }

    /**
     * Sends an url-encoded form body; the answer comes to callback on the main thread.
     */
    public void postForm(String url, String content, MainThreadCallback callback) {
        OkHttpManger.getInstance().postAsynBackString(url, HttpConstants.requestTypePost, HttpConstants.defaultClientKey, content, callback);
    }

    private PostFormBuilder channelPost(String url) {
        Map<String, String> defaults = new LinkedHashMap<>();
        // appid is always a default, so a caller's addParams("appid", ...) replaces it.
        defaults.put("appid", BaseInfo.gAppId);
        SDKUser user = null;
        try {
            // Any exception from BeSdk is swallowed, so a request can still be built before the
            // SDK is ready; it is then sent without user fields.
            user = BeSdk.getInstance().getUser();
        } catch (Exception e) {
        }
        // The session fields are added together and only for a non-empty username; a null session
        // id is sent as an empty field by PostFormBuilder.build.
        if (user != null && !TextUtils.isEmpty(user.getUsername())) {
            defaults.put("uname", user.getUsername());
            defaults.put("phpsessid", user.getSessionId());
        }
        return new PostFormBuilder().url(url).addDefaultParams(defaults);
    }
}
