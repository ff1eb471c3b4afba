/*
 * Holds the fusion server's base URL in normalized form. setFusionUrl trims the text, adds a
 * scheme when there is none and appends a trailing slash. load clears the value for a fresh read,
 * and getBaseUrl returns the stored URL or null.
 */
package com.galsavan.android.fusion.api;

import android.content.Context;
import android.text.TextUtils;

/**
 * Base URL of the fusion server, from fusion_url. FusionSDK stops the app when fusion_url is
 * missing, so the fusion_domains list is never needed as a fallback.
 */
public class ApiUrlConfig {

    private String fusionUrl = null;

    /**
     * Starts a new configuration (each application attach reads the config again).
     */
    public void load(Context context) {
        // Clearing here means a URL from an earlier attach is not returned before setFusionUrl
        // runs again.
        fusionUrl = null;
    }

    public void setFusionUrl(String url) {
        fusionUrl = normalize(url);
    }

    public String getBaseUrl() {
        return fusionUrl;
    }

    public void setDomains(String csv) {
    }

    public void applyDomains() {
    }

    /**
     * Trims and ends the URL with "/"; a bare host gets "http://". Empty text gives null.
     */
    private static String normalize(String url) {
        if (url == null || TextUtils.isEmpty(url.trim())) {
            return null;
        }
        String result = url.trim();
        if (!result.startsWith("http://") && !result.startsWith("https://")) {
            result = "http://" + result;
        }
        return result.endsWith("/") ? result : result + "/";
    }
}
