/*
 * Stand-in for the device-privacy SDK's (TGPA lite) question to the app for privacy data.
 */
package com.tencent.tgpa.lite;

public interface PrivacyDataCallback {
    boolean canReadPrivacyDataBySelf();

    String getPrivacyData(String key);
}
