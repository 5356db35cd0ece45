/*
 * Immutable snapshot of a game role's server, identity, level, power, VIP level, three time
 * strings and a report type, created through a Builder. The constructor copies builder fields
 * unchanged; only vipLevel and reportType have defaults, and the other strings stay null unless
 * set.
 */
package com.dalrenex.sdk;

/** 游戏角色信息。 */
public final class RoleInfo {
    public static final class Builder {
        public String serverId;
        public String serverName;
        public String charId;
        public String roleName;
        public int level;
        public long combatPower;
        /**
         * Defaults to "0" so an unset VIP level is reported as level zero rather than null.
         */
        public String vipLevel = "0";
        public String openServerTime;
        public String createTime;
        public String loginTime;
        /**
         * Defaults to 1 when reportType() is never called; the setter accepts any int without a
         * range check.
         */
        public int reportType = 1;

        public Builder serverId(String serverId) { this.serverId = serverId; return this; }
        public Builder serverName(String serverName) { this.serverName = serverName; return this; }
        public Builder charId(String charId) { this.charId = charId; return this; }
        public Builder roleName(String roleName) { this.roleName = roleName; return this; }
        public Builder level(int level) { this.level = level; return this; }
        public Builder combatPower(long combatPower) { this.combatPower = combatPower; return this; }
        /**
         * Null or empty input maps back to "0"; other strings, including blanks like " ", are
         * stored untouched. Assigning the public field directly skips this mapping.
         */
        public Builder vipLevel(String vipLevel) {
            this.vipLevel = vipLevel == null || vipLevel.length() == 0 ? "0" : vipLevel;
            return this;
        }
        /**
         * Time values are plain strings; no format is parsed or checked.
         */
        public Builder openServerTime(String openServerTime) { this.openServerTime = openServerTime; return this; }
        public Builder createTime(String createTime) { this.createTime = createTime; return this; }
        public Builder loginTime(String loginTime) { this.loginTime = loginTime; return this; }
        public Builder reportType(int reportType) { this.reportType = reportType; return this; }
        public RoleInfo build() { return new RoleInfo(this); }
    }

    public final String serverId;
    public final String serverName;
    public final String charId;
    public final String roleName;
    public final int level;
    public final long combatPower;
    public final String vipLevel;
    public final String openServerTime;
    public final String createTime;
    public final String loginTime;
    public final int reportType;

    /**
     * Takes a snapshot of the builder, so changing or reusing the builder after build() does not
     * alter this object.
     */
    public RoleInfo(Builder b) {
        serverId = b.serverId; serverName = b.serverName; charId = b.charId;
        roleName = b.roleName; level = b.level; combatPower = b.combatPower;
        vipLevel = b.vipLevel; openServerTime = b.openServerTime;
        createTime = b.createTime; loginTime = b.loginTime; reportType = b.reportType;
    }

    public String getServerId() { return serverId; }
    public String getServerName() { return serverName; }
    public String getCharId() { return charId; }
    public String getRoleName() { return roleName; }
    public int getLevel() { return level; }
    public long getCombatPower() { return combatPower; }
    public String getVipLevel() { return vipLevel; }
    public String getOpenServerTime() { return openServerTime; }
    public String getCreateTime() { return createTime; }
    public String getLoginTime() { return loginTime; }
    public int getReportType() { return reportType; }
}
