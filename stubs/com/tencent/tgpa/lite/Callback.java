/*
 * Stand-in for the device-privacy SDK's (TGPA lite) callback of device identifiers.
 */
package com.tencent.tgpa.lite;

public interface Callback {
    void getInfo(String key, String value);
}
