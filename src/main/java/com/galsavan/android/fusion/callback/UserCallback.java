/*
 * Turns a response with code 1 into a UserInfo carrying the data object's ukey, SDK user id, name,
 * nickname, token, time and extension, and delivers it through notifyDataChanged. Other codes go
 * to notifyErrorHappened with the HTTP code, server code and msg. Every data key is read with
 * getString, so if any one is missing parseJson throws and no result is delivered, even when code
 * is 1.
 */
package com.galsavan.android.fusion.callback;

import android.os.Bundle;

import com.galsavan.android.common.okhttp.listener.DisposeDataHandle;
import com.galsavan.android.common.okhttp.response.CommonCallback;
import com.galsavan.android.fusion.model.UserInfo;

import org.json.JSONObject;

public class UserCallback extends CommonCallback<UserInfo> {

    public UserCallback(int taskId, Bundle bundle, DisposeDataHandle dataHandle) {
        super(taskId, bundle, dataHandle);
    }

    @Override
    protected void parseJson(int responseCode, String jsonStr) throws Exception {
        JSONObject jsonObject = new JSONObject(jsonStr);
        int code = jsonObject.getInt("code");
        String msg = jsonObject.getString("msg");
        boolean success = 1 == code;
        if (success) {
            UserInfo userInfo = new UserInfo();
            userInfo.setSuccess(success);
            userInfo.setCode(code);
            userInfo.setMsg(msg);
            
            JSONObject data = jsonObject.getJSONObject("data");
            String ukey = data.getString("ukey");
            userInfo.setUkey(ukey);
            String sdkuserid = data.getString("sdkuserid");
            userInfo.setSdkUserId(sdkuserid);
            String sdkusername = data.getString("sdkusername");
            userInfo.setSdkUserName(sdkusername);
            String sdknickname = data.getString("sdknickname");
            userInfo.setSdkNickName(sdknickname);
            String token = data.getString("token");
            userInfo.setToken(token);
            // time stays a string here, unlike the long time that TimeCallback stores.
            String time = data.getString("time");
            userInfo.setTime(time);
            // 额外参数
            String extension = data.getString("extension");
            userInfo.setExtension(extension);
            notifyDataChanged(userInfo);
        } else {
            notifyErrorHappened(responseCode, code, msg);
        }
    }
}
