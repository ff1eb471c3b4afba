package com.galsavan.android.common.okhttp.listener;

import com.galsavan.android.common.okhttp.exception.OkHttpException;
import com.galsavan.android.common.okhttp.response.CommonCallback;

/**
 * 自定义监听器处理 异步请求响应
 */
public interface DisposeDataListener<T extends CommonCallback, Bean> {

    /**
     * 请求成功回调事件处理
     */
    void onSuccess(T call, Bean responseObj);

    /**
     * 请求失败回调事件处理
     */
    void onFailure(T call, OkHttpException reasonObj);
}
