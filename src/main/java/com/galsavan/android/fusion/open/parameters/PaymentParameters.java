/*
 * Describes one payment order: the order id, server and role details, product details, price, URLs
 * and a custom string map. The constructor seeds the VIP level with "", the balance and battle
 * power with "0", and the product type with "1". Getters for extension, notifyUrl, roleLevel,
 * roleName, roleVip and serverName turn null into "". The order id, server id, role id, product
 * fields, product type and payCallUrl are returned as stored, so they can be null. The deprecated
 * coin-number pair converts between a long and the roleBalance string. Only the custom map is
 * accessed under the object's lock.
 */
package com.galsavan.android.fusion.open.parameters;

import java.util.HashMap;

/**
 * 支付参数
 */
public class PaymentParameters {

    // 订单标识符                   [String -> 无 ]
    private String cpOrderId;
    // 服务器标识符/区服编号         [String -> 无 ]
    private String serverId;
    // 服务器名称                   [String -> 无 ]
    private String serverName;
    // 角色标识符
    private String roleId;
    // 角色名称
    private String roleName;
    // 角色等级                     [String -> 无 ]
    private String roleLevel;
    // 角色VIP等级                  [String -> "" ]
    private String roleVip;
    // 游戏货币金额                 [String -> 0  ]
    private String roleBalance;
    // 战力                        [String -> 0  ]
    private String roleBattlePower;
    // 商品标识符                   [String -> 无 ]
    private String productId;
    // 商品名称                     [String -> 无 ]
    private String productName;
    // 商品描述                     [String -> 无 ]
    private String productDesc;
    // 商品类型                     [String -> 1  ]
    private String productType;
    // 商品金额                     [long -> 0    ]
    private long price;
    // 扩展参数                     [String -> 无 ]
    private String extension;
    // 是否定额                     [boolean -> false]
    private boolean fixedPayments;
    // 通知地址                     [String -> 无 ]
    private String notifyUrl;
    /**
     * Unlike notifyUrl, its getter returns null when unset.
     */
    private String payCallUrl;

    /**
     * Read and written only inside synchronized(this), in getValue and setValue.
     */
    private HashMap<String, String> values;

    // default
    public PaymentParameters() {
        // These seeds are the only defaults; every other String field starts as null.
        this.values = new HashMap<>();
        this.roleVip = "";
        this.roleBalance = "0";
        this.roleBattlePower = "0";
        this.productType = "1";
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public String getExtension() {
        return extension == null ? "" : extension;
    }

    public String getNotifyUrl() {
        return this.notifyUrl == null ? "" : this.notifyUrl;
    }

    public String getPayCallUrl() {
        return this.payCallUrl;
    }

    /**
     * Stays 0 until setPrice is called.
     */
    public long getPrice() {
        return price;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductType() {
        return productType;
    }

    public String getRoleBalance() {
        return roleBalance;
    }

    public String getRoleBattlePower() {
        return roleBattlePower;
    }

    @Deprecated
    public long getRoleCoinNum() {
        try {
            // Parses the balance string: "1500" gives 1500. A value such as "1.5", "" or null
            // makes parseLong throw NumberFormatException, which is printed, and 0 is returned.
            return Long.parseLong(roleBalance);
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
            return 0L;
        }
    }

    public String getRoleId() {
        return roleId;
    }

    /**
     * An unset or null level reads as "".
     */
    public String getRoleLevel() {
        return roleLevel == null ? "" : roleLevel;
    }

    public String getRoleName() {
        return roleName == null ? "" : roleName;
    }

    public String getRoleVip() {
        return roleVip == null ? "" : roleVip;
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName == null ? "" : serverName;
    }

    public String getValue(String key) {
        synchronized (this) {
            return this.values.get(key);
        }
    }

    /**
     * Stays false unless setFixedPayments(true) is called.
     */
    public boolean isFixedPayments() {
        return this.fixedPayments;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public void setFixedPayments(boolean fixedPayments) {
        this.fixedPayments = fixedPayments;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public void setPayCallUrl(String url) {
        this.payCallUrl = url;
    }

    public void setPrice(long price) {
        this.price = price;
    }

    public void setProductDesc(String desc) {
        this.productDesc = desc;
    }

    public void setProductId(String productID) {
        this.productId = productID;
    }

    public void setProductName(String name) {
        this.productName = name;
    }

    public void setProductType(String type) {
        this.productType = type;
    }

    public void setRoleBalance(String balance) {
        this.roleBalance = balance;
    }

    public void setRoleBattlePower(String battlePower) {
        this.roleBattlePower = battlePower;
    }

    @Deprecated
    public void setRoleCoinNum(long roleCoinNum) {
        // Overwrites the balance text, so setRoleCoinNum(1500) leaves roleBalance as "1500" and
        // replaces any value set earlier with setRoleBalance.
        this.roleBalance = roleCoinNum + "";
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleLevel(String level) {
        this.roleLevel = level;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setRoleVip(String vip) {
        this.roleVip = vip;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    /**
     * Replaces any earlier value for the same key; the key may be null because the store is a
     * HashMap.
     */
    public void setValue(String key, String val) {
        synchronized (this) {
            this.values.put(key, val);
        }
    }

}
