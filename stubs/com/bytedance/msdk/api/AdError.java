/*
 * Stand-in for the mediation host's error type that adapters report to it.
 */
package com.bytedance.msdk.api;

public class AdError {

    public static final String UNKNOWN_MESSAGE = "unknown error";

    public final String message;

    public AdError() {
        this(UNKNOWN_MESSAGE);
    }

    public AdError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "AdError{" + message + "}";
    }
}
