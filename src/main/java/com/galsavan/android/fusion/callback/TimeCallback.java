/*
 * Reads a server time into a TimeInfo. transform turns empty input into an empty string and runs
 * non-JSON input through DES decryption with CipherKeys.KEY and IV. parseJson treats the presence
 * of a time key as success and delivers a TimeInfo with code 1 and an empty msg. Otherwise it
 * reports code -1 and the message "error".
 */
package com.galsavan.android.fusion.callback;

import android.os.Bundle;
import android.text.TextUtils;

import com.galsavan.android.base.crypto.CipherDES;
import com.galsavan.android.common.JsonChecker;
import com.galsavan.android.common.okhttp.listener.DisposeDataHandle;
import com.galsavan.android.common.okhttp.response.CommonCallback;
import com.galsavan.android.fusion.network.security.CipherKeys;
import com.galsavan.android.fusion.model.TimeInfo;

import org.json.JSONObject;

public class TimeCallback extends CommonCallback<TimeInfo> {

    public TimeCallback(int taskId, Bundle bundle, DisposeDataHandle dataHandle) {
        super(taskId, bundle, dataHandle);
    }

    @Override
    protected void parseJson(final int responseCode, final String jsonStr) throws Exception {
        JSONObject jsonObject = new JSONObject(jsonStr);
        // Success depends only on the time key, not on any code field, so a body with time and an
        // error code still counts as success.
        boolean success = jsonObject.has("time");
        if (success) {
            TimeInfo timeInfo = new TimeInfo();
            timeInfo.setSuccess(success);
            timeInfo.setCode(1);
            timeInfo.setMsg("");
            long time = jsonObject.getLong("time");
            timeInfo.setTime(time);
            notifyDataChanged(timeInfo);
        } else {
            notifyErrorHappened(responseCode, -1, "error");
        }
    }

    @Override
    protected String transform(final String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            return "";
        }
        String srcStr = jsonStr;
        // Text already in JSON form passes through unchanged, so both plain and DES-encrypted
        // bodies are accepted.
        if (!JsonChecker.isJsonString(jsonStr)) {
            // 非 JSON 数据先做 DES 解密
            srcStr = CipherDES.decrypt(jsonStr, CipherKeys.KEY, CipherKeys.IV);
        }
        // A decryption result that is null or empty becomes an empty string, so this method never
        // returns null.
        return TextUtils.isEmpty(srcStr) ? "" : srcStr;
    }
}
