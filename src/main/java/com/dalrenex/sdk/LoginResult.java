/*
 * Immutable holder for a login's token, platform user ID, sub-account ID and name, and expiry
 * value. Every field keeps what was passed, including null; no string is normalized.
 */
package com.dalrenex.sdk;

/** 登录结果。 */
public final class LoginResult {
    public final String loginToken;
    public final String platformUserId;
    public final String subAccountId;
    public final String subAccountName;
    /**
     * Stored as given; the constructor applies no unit conversion or range check.
     */
    public final long expiresAt;

    public LoginResult(String loginToken, String platformUserId, String subAccountId,
                String subAccountName, long expiresAt) {
        this.loginToken = loginToken;
        this.platformUserId = platformUserId;
        this.subAccountId = subAccountId;
        this.subAccountName = subAccountName;
        this.expiresAt = expiresAt;
    }

    public String getLoginToken() { return loginToken; }
    public String getPlatformUserId() { return platformUserId; }
    public String getSubAccountId() { return subAccountId; }
    public String getSubAccountName() { return subAccountName; }
    public long getExpiresAt() { return expiresAt; }
}
