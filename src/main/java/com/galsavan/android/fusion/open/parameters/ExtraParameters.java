/*
 * Carries one role-status report: an event type from the TYPE_* codes, the role's identity and
 * server, extended stats, and a free-form string map. Callers fill it through setters and read it
 * back through getters. Only the custom map is accessed under the object's lock; the other fields
 * are plain and unsynchronised.
 */
package com.galsavan.android.fusion.open.parameters;

import java.util.HashMap;

public class ExtraParameters {

    /**
     * Event codes 1 to 7 for dataType. setDataType does not check the range, and the default of 0
     * matches none of them.
     */
    public static final int TYPE_SELECT_SERVER = 1;
    public static final int TYPE_CREATE_ROLE = 2;
    public static final int TYPE_ENTER_GAME = 3;
    public static final int TYPE_LEVEL_UP = 4;
    public static final int TYPE_EXIT_GAME = 5;
    public static final int TYPE_LOADING_START = 6;
    public static final int TYPE_LOADING_END = 7;

    // 角色信息基础数据
    private int dataType;
    private String roleId;
    private String roleName;
    private String roleLevel;
    private String serverId;
    private String serverName;

    // 角色信息扩展数据
    private String roleVip = "0";   // VIP
    /**
     * Balance, VIP and battle power are strings that default to "0" rather than null.
     */
    private String roleBalance = "0";
    private String roleBattlePower = "0";    // 战力
    /**
     * Both timestamps stay 0 until set.
     */
    private long roleCreateTime;    // 角色创建时间戳
    private long roleLevelUpTime;   // 角色等级变化时间戳

    // 角色信息自定义数据
    private HashMap<String, String> values;
    /**
     * Stays null until set; only the getter substitutes "".
     */
    private String roleSociaty;

    // default
    public ExtraParameters() {
        // Each instance gets its own map, so reports never share custom values.
        this.values = new HashMap<>();
    }

    public int getDataType() {
        return dataType;
    }

    public String getRoleBalance() {
        return roleBalance;
    }

    public String getRoleBattlePower() {
        return roleBattlePower;
    }

    public long getRoleCreateTime() {
        return roleCreateTime;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public long getRoleLevelUpTime() {
        return roleLevelUpTime;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleSociaty() {
        // An unset or null clan reads as "", while toString prints the raw field, which shows
        // "null".
        return this.roleSociaty == null ? "" : this.roleSociaty;
    }

    public String getRoleVip() {
        return roleVip;
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }

    /**
     * Returns null both for a missing key and for a key stored with a null value.
     */
    public String getValue(String key) {
        synchronized (this) {
            return values.get(key);
        }
    }

    public void setDataType(int roleDataType) {
        this.dataType = roleDataType;
    }

    public void setRoleBalance(String roleBalance) {
        this.roleBalance = roleBalance;
    }

    public void setRoleBattlePower(String roleBattlePower) {
        this.roleBattlePower = roleBattlePower;
    }

    public void setRoleCreateTime(long createTime) {
        this.roleCreateTime = createTime;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setRoleLevelUpTime(long roleLevelUpTime) {
        this.roleLevelUpTime = roleLevelUpTime;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setRoleSociaty(String roleClan) {
        this.roleSociaty = roleClan;
    }

    public void setRoleVip(String roleVip) {
        this.roleVip = roleVip;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setValue(String key, String val) {
        synchronized (this) {
            values.put(key, val);
        }
    }

    @Override
    public String toString() {
        // Uses short labels, for example DT:3|SI:s1|SN:...; VIP, balance, battle power and the
        // custom map are left out.
        return "DT:" + dataType + "|SI:" + serverId + "|SN:" + serverName + "|RI:" + roleId + "|RN:" + roleName + "|RL:" + roleLevel + "|RS:" + roleSociaty + "|RCT:" + roleCreateTime + "|RLT:" + roleLevelUpTime;
    }
}
