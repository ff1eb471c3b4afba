/*
 * Mutable record of role and server details filled through setters, with no logic apart from
 * toString. Several fields, among them the guild, occupation id, role grade, balance, pay total
 * and online time, have setters but no getters, so toString is the only place they come out;
 * eventType has a getter but no setter.
 */
package com.obmenia;

/**
 * Role data reported by the game (dataType 1 select server, 2 create role, 3 enter game, 4 level
 * up, 5 exit).
 */
public class UserExtraData {
    /**
     * No range check: values outside 1 to 5 are stored as given.
     */
    private int dataType;
    private String eventType;
    private String serverID;
    private String serverName;
    private String roleID;
    private String roleName;
    /**
     * Text here, while PayParams keeps its role level as an int.
     */
    private String roleLevel;
    private String moneyNum;
    private long roleCreateTime;
    private String guildId;
    private String guildName;
    private String guildLevel;
    private String guildLeader;
    private long power;
    private String occupationId;
    private String occupationName;
    private String sex;
    /**
     * An int here, while PayParams keeps vip as a String.
     */
    private int vip;
    private String roleGradeDesc;
    private long roleGradeUTime;
    private String balance;
    private String totalPayAmount;
    private long totalOnlineTime;
    /**
     * Free-form text, kept and printed as given; nothing here parses it.
     */
    private String additionalParameters;

    /**
     * Fields start unset, strings null and numbers 0, so a partly filled object is read back with
     * nulls and zeros.
     */
    public UserExtraData() {
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    /**
     * Nothing sets it, so it is null (sent as an empty field).
     */
    public String getEventType() {
        return eventType;
    }

    public String getServerID() {
        return serverID;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleID() {
        return roleID;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getMoneyNum() {
        return moneyNum;
    }

    public void setMoneyNum(String moneyNum) {
        this.moneyNum = moneyNum;
    }

    public long getRoleCreateTime() {
        return roleCreateTime;
    }

    public void setRoleCreateTime(long roleCreateTime) {
        this.roleCreateTime = roleCreateTime;
    }

    public void setGuildId(String guildId) {
        this.guildId = guildId;
    }

    public void setGuildName(String guildName) {
        this.guildName = guildName;
    }

    public void setGuildLevel(String guildLevel) {
        this.guildLevel = guildLevel;
    }

    public void setGuildLeader(String guildLeader) {
        this.guildLeader = guildLeader;
    }

    public long getPower() {
        return power;
    }

    public void setPower(long power) {
        this.power = power;
    }

    public void setOccupationId(String occupationId) {
        this.occupationId = occupationId;
    }

    public String getOccupationName() {
        return occupationName;
    }

    public void setOccupationName(String occupationName) {
        this.occupationName = occupationName;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public int getVip() {
        return vip;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    public void setRoleGradeDesc(String roleGradeDesc) {
        this.roleGradeDesc = roleGradeDesc;
    }

    public void setRoleGradeUTime(long roleGradeUTime) {
        this.roleGradeUTime = roleGradeUTime;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setTotalPayAmount(String totalPayAmount) {
        this.totalPayAmount = totalPayAmount;
    }

    public void setTotalOnlineTime(long totalOnlineTime) {
        this.totalOnlineTime = totalOnlineTime;
    }

    public String getAdditionalParameters() {
        return additionalParameters;
    }

    public void setAdditionalParameters(String additionalParameters) {
        this.additionalParameters = additionalParameters;
    }

    @Override
    public String toString() {
        // Lists every field except eventType, including those without getters; null strings are
        // concatenated as the text "null".
        return "UserExtraData{dataType=" + dataType + ", serverID=" + serverID + ", serverName=" + serverName
                + ", roleID=" + roleID + ", roleName=" + roleName + ", roleLevel=" + roleLevel
                + ", moneyNum=" + moneyNum + ", roleCreateTime=" + roleCreateTime + ", guildId=" + guildId
                + ", guildName=" + guildName + ", guildLevel=" + guildLevel + ", guildLeader=" + guildLeader
                + ", power=" + power + ", occupationId=" + occupationId + ", occupationName=" + occupationName
                + ", sex=" + sex + ", vip=" + vip + ", roleGradeDesc=" + roleGradeDesc
                + ", roleGradeUTime=" + roleGradeUTime + ", balance=" + balance + ", totalPayAmount=" + totalPayAmount
                + ", totalOnlineTime=" + totalOnlineTime + ", additionalParameters=" + additionalParameters + "}";
    }
}
