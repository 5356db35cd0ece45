/*
 * Stand-in for the device-privacy SDK (TGPA lite). The real SDK asks the phone maker's identifier
 * service for the OAID; no such service exists here, so no OAID is known: getOAID answers "" and
 * init reports nothing through the callback.
 */
package com.tencent.tgpa.lite;

public final class TGPAManager {
    private static volatile InitConfig config;

    private TGPAManager() {
    }

    public static void init(InitConfig initConfig) {
        config = initConfig;
    }

    public static String getOAID() {
        return "";
    }
}
