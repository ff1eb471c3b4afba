/*
 * Holds the app, channel and version settings as strings fixed at construction, plus a zone id and
 * description that can be set later.
 */
package com.galsavan.android.fusion.order;

public class ConfigureParams {

    private String appId;
    private String appKey;
    private String subChannelId;
    private String versionCode;
    private String accessSdkVersion;
    /**
     * zoneId and zoneDesc stay null until their setters run, because the constructor does not set
     * them.
     */
    private String zoneId;
    private String zoneDesc;

    public ConfigureParams(String appId, String appKey, String subChannelId, String versionCode, String accessSdkVersion) {
        this.appId = appId;
        this.appKey = appKey;
        this.subChannelId = subChannelId;
        this.versionCode = versionCode;
        this.accessSdkVersion = accessSdkVersion;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public void setZoneDesc(String zoneDesc) {
        this.zoneDesc = zoneDesc;
    }
}
