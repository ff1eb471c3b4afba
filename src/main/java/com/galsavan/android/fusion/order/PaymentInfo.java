package com.galsavan.android.fusion.order;

public class PaymentInfo {

    private String appId = "";
    private String cpOrderId = "";
    private String productName = "";
    private long timestamp = 0;
    private String productDesc = "";
    private String productId = "";
    private String currency = "RMB";
    private long amount = 0;
    private String notifyUrl = "";
    private String returnUrl = "";
    private String signType = "";
    private String sign = "";
    private String extra = "";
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
    private int platform;
    private String clientIp = "";
    private String remark = "";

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
}
