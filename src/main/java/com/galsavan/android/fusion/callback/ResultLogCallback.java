/*
 * Applies the same success test as the plain result callback: code 1 delivers null, and any other
 * code goes to notifyErrorHappened. It first logs msg and code at info level under this TAG for
 * every response. A missing code or msg throws before anything is logged.
 */
package com.galsavan.android.fusion.callback;

import android.os.Bundle;
import android.util.Log;

import com.galsavan.android.common.okhttp.listener.DisposeDataHandle;
import com.galsavan.android.common.okhttp.response.CommonCallback;

import org.json.JSONObject;

public class ResultLogCallback extends CommonCallback<Void> {

    private static final String TAG = "ResultLogCallback";

    public ResultLogCallback(int taskId, Bundle bundle, DisposeDataHandle dataHandle) {
        super(taskId, bundle, dataHandle);
    }

    @Override
    protected void parseJson(int responseCode, String jsonStr) throws Exception {
        JSONObject jsonObject = new JSONObject(jsonStr);
        int code = jsonObject.getInt("code");
        String msg = jsonObject.getString("msg");
        boolean success = 1 == code;
        // The log call comes before the branch, so the "Error Description" label also appears on
        // successful responses.
        Log.i(TAG, "# >>> [F] Error Description: " + msg + " Code (" + code + ")");
        if (success) {
            notifyDataChanged(null);
        } else {
            notifyErrorHappened(responseCode, code, msg);
        }
    }
}
