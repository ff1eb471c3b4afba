/*
 * Base for request callbacks that shows every failure as a toast on BeSdk's application and logs
 * it; subclasses implement onNext and may override the empty hooks. For a failing ret, Callback
 * calls onFailedBean (so onErrorJavaBean) first, then onErrorData logs, then onError toasts and
 * calls onErrorAfterToast.
 */
package com.obmenia.sdk.net.http;

import com.obmenia.BeSdk;
import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.model.BaseData;
import com.obmenia.sdk.utils.ToastUtils;

/**
 * Callback with the usual error handling: a failure is shown as a toast, then
 * onErrorAfterToast runs; a failure reply that parsed is also given to onErrorJavaBean first.
 */
public abstract class CallBackAdapter<T extends BaseData> extends Callback<T> {

    public CallBackAdapter(Class<T> clazz) {
        super(clazz);
    }

    @Override
    protected void onError(int code, String msg, String raw) {
        ToastUtils.toastShow(BeSdk.getInstance().getApplication(), msg);
        onErrorAfterToast(code, msg, raw);
    }

    protected void onErrorAfterToast(int code, String msg, String raw) {
    }

    /**
     * A reply whose ret is not 1, e.g. a real-name demand with info.is_sm_pop.
     */
    protected void onErrorJavaBean(T bean) {
    }

    @Override
    public void onErrorData(int code, String errMsg, String requestData, String responseData) {
        // Only the code, the message and the request URL are logged; the reply text is left out.
        Log.e("request failed " + code + " " + errMsg + " : " + requestData);
    }

    @Override
    void onFailedBean(T bean) {
        onErrorJavaBean(bean);
    }
}
