package com.galsavan.android.fusion.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Base URL of the fusion server: fusion_url, or the first of fusion_domains (comma list) when
 * fusion_url gives none.
 */
public class ApiUrlConfig {

    private static final String TAG = "ApiUrlConfig";

    private String fusionUrl = null;
    private final List<String> domains = new ArrayList<String>();

    /**
     * Starts a new configuration (each application attach reads the config again).
     */
    public void load(Context context) {
        fusionUrl = null;
        domains.clear();
    }

    public void setFusionUrl(String url) {
        fusionUrl = normalize(url);
    }

    public String getBaseUrl() {
        return fusionUrl;
    }

    public void setDomains(String csv) {
        domains.clear();
        if (TextUtils.isEmpty(csv)) {
            return;
        }
        for (String domain : csv.split(",")) {
            String url = normalize(domain);
            if (url != null) {
                domains.add(url);
            }
        }
    }

    public void applyDomains() {
        if (TextUtils.isEmpty(fusionUrl) && !domains.isEmpty()) {
            fusionUrl = domains.get(0);
            Log.i(TAG, "# >>> [F] base url from domains: " + fusionUrl);
            ApiClient.setBaseUrl(fusionUrl);
        }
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
