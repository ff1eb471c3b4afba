/*
 * Request data for the token exchange. The constructor stores final app and version fields, the
 * target URL and optional extra fields. toForm turns them into an ordered string map, which
 * ApiClient.execute posts to getUrl.
 */
package com.galsavan.android.fusion.order;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Form of the fusion server's user/gettoken request and the URL it goes to.
 */
public class AuthRequest {

    private final int appId;
    private final String appKey;
    private final int subChannelId;
    private final String extension;
    private final String versionCode;
    private final String accessSdkVersion;
    private final String url;
    private final Map<String, String> extra;

    public AuthRequest(int appId, String appKey, int subChannelId, String extension, String versionCode,
                       String accessSdkVersion, String url, Map<String, String> extra) {
        this.appId = appId;
        this.appKey = appKey;
        this.subChannelId = subChannelId;
        this.extension = extension;
        this.versionCode = versionCode;
        this.accessSdkVersion = accessSdkVersion;
        this.url = url;
        this.extra = extra;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> toForm() {
        // A LinkedHashMap keeps insertion order, so the fields are posted in the order they are
        // put.
        Map<String, String> form = new LinkedHashMap<String, String>();
        form.put("appId", String.valueOf(appId));
        // A null appKey stays null in the map; ApiClient posts it as an empty string.
        form.put("appKey", appKey);
        form.put("subChannelId", String.valueOf(subChannelId));
        form.put("extension", extension);
        form.put("versionCode", versionCode);
        form.put("accessSdkVersion", accessSdkVersion);
        // Extra entries go last and overwrite a standard field of the same name: an extra "appKey"
        // replaces the constructor's value. A null extra adds nothing.
        if (extra != null) {
            form.putAll(extra);
        }
        return form;
    }
}
