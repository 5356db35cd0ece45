/*
 * Immutable failure result pairing a code with a message; the constants are the code strings, each
 * equal to its own name.
 */
package com.dalrenex.sdk;

/** 业务失败结果。 */
public final class SdkError {
    public static final String NOT_INITIALIZED = "NOT_INITIALIZED";
    public static final String NOT_LOGGED_IN = "NOT_LOGGED_IN";
    public static final String SDK_BUSY = "SDK_BUSY";
    public static final String INVALID_ARGUMENT = "INVALID_ARGUMENT";
    public static final String NETWORK_ERROR = "NETWORK_ERROR";
    public static final String SERVER_ERROR = "SERVER_ERROR";
    public static final String PRIVACY_CONSENT_REJECTED = "PRIVACY_CONSENT_REJECTED";
    public static final String ACTIVITY_UNAVAILABLE = "ACTIVITY_UNAVAILABLE";
    public final String code;
    public final String message;

    /**
     * Neither argument is checked, so a code outside the constants, or null, is stored as given.
     */
    public SdkError(String code, String message) { this.code = code; this.message = message; }
    public String getCode() { return code; }
    public String getMessage() { return message; }
}
