/*
 * Stand-in for the mediation host's log helper: the prefix that names an adapter's ad in a log line.
 */
package com.bytedance.msdk.adapter.util;

public class TTLogUtil {

    public static String getTagThirdLevelById(String adapterRit, String adSlotId) {
        return "[rit=" + adapterRit + ", slot=" + adSlotId + "] ";
    }
}
