/*
 * Collects the parameters of a payment order and turns part of them into the form fields of an
 * order request. Callers fill it through setters and then call toForm, which builds a map in a
 * fixed key order and converts numbers and booleans with String.valueOf. The first field group is
 * read through getters, and only some of its fields reach the form. The second group has setters
 * only and is read solely by toForm.
 */
package com.galsavan.android.fusion.order;

import java.util.LinkedHashMap;
import java.util.Map;

public class PaymentInfo {

    /**
     * Most strings start empty, so a field that is never set reaches toForm as "" rather than
     * null. The setters accept null, though, and a null set there is put into the form as null.
     */
    private String appId = "";
    private String cpOrderId = "";
    private String productName = "";
    private long timestamp = 0;
    private String productDesc = "";
    private String productId = "";
    /**
     * currency defaults to RMB, but toForm does not send it.
     */
    private String currency = "RMB";
    private long amount = 0;
    private String notifyUrl = "";
    private String returnUrl = "";
    private String signType = "";
    private String sign = "";
    private String extra = "";
    /**
     * token alone starts as null; getToken turns that null into an empty string.
     */
    private String token;
    private String userId = "";
    private String roleId = "";
    private String serverId = "";
    private String roleName = "";
    private String serverName = "";
    private String channel = "";
    private String payType = "";
    private boolean sandbox = false;
    private String language = "";
    /**
     * platform has no initializer, so it starts at 0.
     */
    private int platform;
    private String clientIp = "";
    private String remark = "";

    /**
     * These state values are only stored and returned; toForm reads none of them.
     */
    private int payStatus = 0;
    private int retryCount = 0;
    private float discount = 0;
    private int level = 0;
    private float rate = 0;

    public int getPayStatus() {
        return payStatus;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public float getDiscount() {
        return discount;
    }

    public int getLevel() {
        return level;
    }

    public float getRate() {
        return rate;
    }

    public String getAppId() {
        return appId;
    }

    public void setDiscount(float discount) {
        this.discount = discount;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setSandbox(boolean sandbox) {
        this.sandbox = sandbox;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public void setRate(float rate) {
        this.rate = rate;
    }

    public void setPayStatus(int payStatus) {
        this.payStatus = payStatus;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public String getProductName() {
        return productName;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getCurrency() {
        return currency;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public long getAmount() {
        return amount;
    }

    public void setReturnUrl(String returnUrl) {
        this.returnUrl = returnUrl;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getReturnUrl() {
        return returnUrl;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getSignType() {
        return signType;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSign() {
        return sign;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getExtra() {
        return extra;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getUserId() {
        // A null passed to setUserId is returned as an empty string. Most other getters here
        // return null if null was set.
        return userId == null ? "" : userId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getServerId() {
        return serverId;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getServerName() {
        return serverName;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getChannel() {
        return channel;
    }

    public void setClientIp(String clientIp) {
        this.clientIp = clientIp;
    }

    public String getPayType() {
        return payType;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public boolean isSandbox() {
        return sandbox;
    }

    public String getLanguage() {
        return language;
    }

    public int getPlatform() {
        return platform;
    }

    public String getToken() {
        return token != null ? token : "";
    }

    public String getClientIp() {
        return clientIp;
    }

    public String getRemark() {
        return remark;
    }

    // Fields of the fusion server's order request (ApiClient.requestOrder)
    private String appKey = "";
    private String subChannelId = "";
    /**
     * time is separate from timestamp, and only time is sent. For example, 123 is sent as "123".
     */
    private long time = 0;
    private String uKey = "";
    private String extraData = "";
    /**
     * price is sent and amount is not; both are plain longs with no unit or scaling applied here.
     */
    private long price = 0;
    private String productSubject = "";
    private String extension = "";
    private String signContent = "";
    /**
     * This is sent as "true" or "false" by String.valueOf.
     */
    private boolean fixedPayments = false;
    /**
     * zoneId starts at -1 rather than 0, so an order that never sets it sends "-1".
     */
    private int zoneId = -1;
    private String zoneDesc = "";
    private String sdkVersion = "";
    private String accessSdkVersion = "";
    /**
     * These display metrics are sent with the order. The floats go through String.valueOf, so a
     * density of 2 is sent as "2.0" and the default 0 as "0.0".
     */
    private int widthPixels = 0;
    private int heightPixels = 0;
    private float density = 0;
    private int densityDpi = 0;
    private float scaledDensity = 0;

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setSubChannelId(String subChannelId) {
        this.subChannelId = subChannelId;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setUKey(String uKey) {
        this.uKey = uKey;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public void setPrice(long price) {
        this.price = price;
    }

    public void setProductSubject(String productSubject) {
        this.productSubject = productSubject;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public void setSignContent(String signContent) {
        this.signContent = signContent;
    }

    public void setFixedPayments(boolean fixedPayments) {
        this.fixedPayments = fixedPayments;
    }

    public void setZoneId(int zoneId) {
        this.zoneId = zoneId;
    }

    public void setZoneDesc(String zoneDesc) {
        this.zoneDesc = zoneDesc;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setAccessSdkVersion(String accessSdkVersion) {
        this.accessSdkVersion = accessSdkVersion;
    }

    public void setWidthPixels(int widthPixels) {
        this.widthPixels = widthPixels;
    }

    public void setHeightPixels(int heightPixels) {
        this.heightPixels = heightPixels;
    }

    public void setDensity(float density) {
        this.density = density;
    }

    public void setDensityDpi(int densityDpi) {
        this.densityDpi = densityDpi;
    }

    public void setScaledDensity(float scaledDensity) {
        this.scaledDensity = scaledDensity;
    }

    /**
     * The order request's form fields.
     */
    public Map<String, String> toForm() {
        // LinkedHashMap keeps insertion order, so the fields come out in exactly the order of
        // these put calls. Code that iterates the map to build a body or a signature string
        // depends on that order.
        Map<String, String> form = new LinkedHashMap<String, String>();
        // Keys follow the request's naming. For example, the value set with setUKey goes out under
        // "uKey", and appId and cpOrderId come from the first field group.
        form.put("appId", appId);
        form.put("appKey", appKey);
        form.put("subChannelId", subChannelId);
        // int and long values become their decimal strings; for example, a price of 600 becomes
        // "600".
        form.put("time", String.valueOf(time));
        form.put("uKey", uKey);
        form.put("cpOrderId", cpOrderId);
        form.put("extraData", extraData);
        form.put("price", String.valueOf(price));
        form.put("roleId", roleId);
        form.put("roleName", roleName);
        form.put("serverId", serverId);
        form.put("serverName", serverName);
        form.put("notifyUrl", notifyUrl);
        form.put("productId", productId);
        form.put("productName", productName);
        form.put("productDesc", productDesc);
        form.put("productSubject", productSubject);
        form.put("extension", extension);
        form.put("signContent", signContent);
        // false, the default, is sent as the literal text "false".
        form.put("fixedPayments", String.valueOf(fixedPayments));
        form.put("zoneId", String.valueOf(zoneId));
        form.put("zoneDesc", zoneDesc);
        form.put("sdkVersion", sdkVersion);
        form.put("accessSdkVersion", accessSdkVersion);
        form.put("widthPixels", String.valueOf(widthPixels));
        form.put("heightPixels", String.valueOf(heightPixels));
        form.put("density", String.valueOf(density));
        form.put("densityDpi", String.valueOf(densityDpi));
        form.put("scaledDensity", String.valueOf(scaledDensity));
        // A new map is built on every call, so changes the caller makes to it never reach this
        // object.
        return form;
    }
}
