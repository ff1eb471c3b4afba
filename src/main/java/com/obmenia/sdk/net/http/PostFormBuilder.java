/*
 * Collects a form request's URL, fields and progress-dialog choice, and build() freezes them into
 * a RequestCall. Caller fields go into params in insertion order. HttpUtils puts appid and session
 * fields into defaults, and build merges those only for keys the caller never set, so an explicit
 * addParams wins whatever the call order.
 */
package com.obmenia.sdk.net.http;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Form POST to the channel server: url, fields, and an optional progress dialog while it runs.
 * A null value is sent as an empty field. Fields given by HttpUtils as defaults are only sent
 * when the caller did not set them.
 */
public class PostFormBuilder {
    String url;
    final Map<String, String> params = new LinkedHashMap<>();
    final Map<String, String> defaults = new LinkedHashMap<>();
    Context progressContext;
    boolean showProgress;
    String progressMsg;

    public PostFormBuilder url(String url) {
        this.url = url;
        return this;
    }

    public PostFormBuilder addParams(String key, String value) {
        // Null becomes "", so build and RequestCall.encode never meet a null value. Putting a key
        // again replaces its value but keeps its first position in the form.
        params.put(key, value == null ? "" : value);
        return this;
    }

    public PostFormBuilder addMapParams(Map<String, String> map) {
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                addParams(entry.getKey(), entry.getValue());
            }
        }
        return this;
    }

    /**
     * The action of the channel server's user/login endpoints (form field "do").
     */
    public PostFormBuilder addDo(String action) {
        return addParams("do", action);
    }

    public PostFormBuilder addDefaultParams(Map<String, String> map) {
        // Later maps overwrite earlier ones key by key; a null map throws here, unlike
        // addMapParams.
        defaults.putAll(map);
        return this;
    }

    public PostFormBuilder isShowprogressDia(Context context, boolean show) {
        return isShowprogressDia(context, show, null);
    }

    public PostFormBuilder isShowprogressDia(Context context, boolean show, String msg) {
        this.progressContext = context;
        this.showProgress = show;
        this.progressMsg = msg;
        return this;
    }

    public RequestCall build() {
        Map<String, String> form = new LinkedHashMap<>(params);
        for (Map.Entry<String, String> entry : defaults.entrySet()) {
            if (!form.containsKey(entry.getKey())) {
                form.put(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
        }
        // The context is handed on only when showProgress is true, so a context given with
        // show=false shows no dialog.
        return new RequestCall(url, form, showProgress ? progressContext : null, progressMsg);
    }
}
