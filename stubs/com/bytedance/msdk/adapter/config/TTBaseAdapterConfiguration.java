/*
 * Stand-in for the mediation host's base of an ad network's configuration; the host creates
 * the subclass by class name and calls initAdn.
 */
package com.bytedance.msdk.adapter.config;

import android.content.Context;

import java.util.Map;

public abstract class TTBaseAdapterConfiguration {

    public abstract String getAdapterVersion();

    public abstract String getBiddingToken(Context context, Map<String, Object> localExtra);

    public abstract Map<String, Object> getBiddingTokenMap(Context context, Map<String, Object> localExtra);

    public abstract String getAdNetworkName();

    public abstract String getNetworkSdkVersion();

    public abstract String getGroMoreSdkVersion();

    public abstract boolean isNewInitFunction();

    public abstract void initAdn(Context context, Map<String, Object> configs, IGMInitAdnResult initResult);
}
