/*
 * Immutable channel lookup result holding a customer ID, an invite code and a status. Null strings
 * become empty and a null status becomes NOT_FOUND, so readers need no null checks.
 */
package com.dalrenex.sdk;

/** 渠道信息。 */
public final class ChannelInfo {

    public enum Status {
        FOUND,
        NOT_FOUND,
        INVALID
    }

    public final String custId;
    public final String inviteCode;
    public final Status status;

    public ChannelInfo(String custId, String inviteCode, Status status) {
        this.custId = custId == null ? "" : custId;
        this.inviteCode = inviteCode == null ? "" : inviteCode;
        this.status = status == null ? Status.NOT_FOUND : status;
    }

    public String getCustId() {
        return custId;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public Status getStatus() {
        return status;
    }

    /**
     * NOT_FOUND and INVALID both count as unavailable.
     */
    public boolean isAvailable() {
        return status == Status.FOUND;
    }
}
