/*
 * Plain order record with a field-by-field copy and a JSON round trip: toJson writes each field
 * under its own name plus optional extra keys, and fromJson reads the same names back into this
 * instance and returns it. Null strings survive the trip as null, missing numbers come back as 0,
 * and extra keys are ignored when reading.
 */
package com.obmenia;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * One order of the game (price in yuan). The SDK copies it before handing it back, and stores it
 * as JSON (toJson / fromJson) for the background re-check of unconfirmed orders.
 */
public class PayParams {
    private int buyNum;
    private String extension;
    private int price;
    private String productId;
    private String productName;
    private String productDesc;
    private String roleId;
    private String roleName;
    private int roleLevel;
    private String serverId;
    private String serverName;
    private String vip;
    private String orderID;
    private String payNotifyUrl;

    public PayParams() {
    }

    /**
     * A shallow copy suffices: every field is a primitive or an immutable String, so the copy
     * shares nothing that can change.
     */
    public PayParams copy() {
        PayParams params = new PayParams();
        params.buyNum = buyNum;
        params.extension = extension;
        params.price = price;
        params.productId = productId;
        params.productName = productName;
        params.productDesc = productDesc;
        params.roleId = roleId;
        params.roleName = roleName;
        params.roleLevel = roleLevel;
        params.serverId = serverId;
        params.serverName = serverName;
        params.vip = vip;
        params.orderID = orderID;
        params.payNotifyUrl = payNotifyUrl;
        return params;
    }

    /**
     * The fields of this order plus the entries of extra, all at the top level (e.g.
     * {"orderID":"...","price":6,...,"paymentChannel":"wx"}). A null extra adds nothing.
     */
    public String toJson(Map<String, Object> extra) {
        JSONObject json = new JSONObject();
        try {
            json.put("buyNum", buyNum);
            // A null String makes put remove the key, so null fields are absent from the text
            // rather than written as JSON null.
            json.put("extension", extension);
            json.put("price", price);
            json.put("productId", productId);
            json.put("productName", productName);
            json.put("productDesc", productDesc);
            json.put("roleId", roleId);
            json.put("roleName", roleName);
            json.put("roleLevel", roleLevel);
            json.put("serverId", serverId);
            json.put("serverName", serverName);
            json.put("vip", vip);
            json.put("orderID", orderID);
            json.put("payNotifyUrl", payNotifyUrl);
            // Extras go in last, so a key that matches an order field, such as price, replaces
            // that field's value in the output.
            if (extra != null) {
                for (Map.Entry<String, Object> entry : extra.entrySet()) {
                    json.put(entry.getKey(), entry.getValue());
                }
            }
        } catch (JSONException e) {
            // Reached only for an unusable extra entry, for example a NaN number; the fields put
            // before it are still returned as text.
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Fills this object from toJson's text and returns it; unparseable text leaves it unchanged.
     */
    public PayParams fromJson(String json) {
        // Null or malformed text is caught here too, so callers always get this object back,
        // possibly untouched.
        try {
            return fromJson(new JSONObject(json));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * Every field is overwritten, so a key absent from json resets it to 0 or null instead of
     * keeping the previous value.
     */
    public PayParams fromJson(JSONObject json) {
        if (json == null) {
            return this;
        }
        // optInt also accepts numeric strings, so "6" and 6 both give 6; any other value gives 0.
        buyNum = json.optInt("buyNum");
        extension = optString(json, "extension");
        price = json.optInt("price");
        productId = optString(json, "productId");
        productName = optString(json, "productName");
        productDesc = optString(json, "productDesc");
        roleId = optString(json, "roleId");
        roleName = optString(json, "roleName");
        roleLevel = json.optInt("roleLevel");
        serverId = optString(json, "serverId");
        serverName = optString(json, "serverName");
        vip = optString(json, "vip");
        orderID = optString(json, "orderID");
        payNotifyUrl = optString(json, "payNotifyUrl");
        return this;
    }

    /**
     * Tells a missing or JSON-null key, returned as null, from a present one; plain optString
     * would give an empty string for the first and the text "null" for the second.
     */
    private static String optString(JSONObject json, String key) {
        return json.isNull(key) ? null : json.optString(key);
    }

    public void setBuyNum(int buyNum) {
        this.buyNum = buyNum;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public void setPayNotifyUrl(String payNotifyUrl) {
        this.payNotifyUrl = payNotifyUrl;
    }

    @Override
    public String toString() {
        // Debug text is the same JSON as toJson with no extras.
        return toJson(null);
    }
}
