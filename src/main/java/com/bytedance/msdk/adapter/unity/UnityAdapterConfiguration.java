/*
 * Reports this Unity adapter's name and versions to the mediation layer, and starts the Unity Ads
 * SDK when asked. initAdn is the entry point. Under a class-wide lock it fails on a null or empty
 * config, and reports success at once if Unity is already initialized. Otherwise it passes the
 * "app_id" entry to initializeUnityAds, whose boolean picks success or fail for initResult.
 * Bidding tokens are not supplied: both token methods return null.
 */
package com.bytedance.msdk.adapter.unity;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bytedance.msdk.adapter.config.IGMInitAdnResult;
import com.bytedance.msdk.adapter.config.TTBaseAdapterConfiguration;
import com.bytedance.msdk.adapter.util.Logger;
import com.bytedance.msdk.api.AdError;
import com.unity3d.ads.UnityAds;

import java.util.Map;

public class UnityAdapterConfiguration extends TTBaseAdapterConfiguration {

    @Override
    public String getAdapterVersion() {
        return "4.3.0.4";
    }

    @Override
    public String getBiddingToken(Context context, Map<String, Object> localExtra) {
        return null;
    }

    @Override
    public Map<String, Object> getBiddingTokenMap(Context context, Map<String, Object> localExtra) {
        return null;
    }

    @Override
    public String getAdNetworkName() {
        return "unity";
    }

    @Override
    public String getNetworkSdkVersion() {
        // This value is returned as is when UnityAds.getVersion throws.
        String result = "0.0";
        try {
            result = UnityAds.getVersion();
        } catch (Exception ex) {
            // do nothing
        }
        
        return result;
    }

    @Override
    public String getGroMoreSdkVersion() {
        return "3.7.0";
    }

    @Override
    public boolean isNewInitFunction() {
        return true;
    }

    @Override
    public void initAdn(@NonNull Context context, @NonNull Map<String, Object> configs, @NonNull IGMInitAdnResult initResult) {
        // Holding the class lock makes concurrent initAdn calls pass through the initialized check
        // and the initialize call one at a time.
        synchronized (UnityAdapterConfiguration.class) {
            Logger.d("TMe", "--==-- unity sdk initializeNetwork start");
            if (configs == null || configs.isEmpty()) {
                if (null != initResult) {
                    initResult.fail(new AdError("unity init fail"));
                }
                return;
            }

            // An already initialized SDK short-circuits here, so app_id is not read on this path.
            if (UnityAds.isInitialized()) {
                if (null != initResult) {
                    initResult.success();
                }
                return;
            }

            String appId = (String) configs.get("app_id");

            boolean initSuc = initializeUnityAds(context, appId);

            if (null != initResult) {
                if (initSuc) {
                    initResult.success();
                } else {
                    initResult.fail(new AdError("unity init fail"));
                }
            }
        }
    }

    /**
     * Initializes the Unity Ads SDK and returns whether the call succeeded.
     */
    private boolean initializeUnityAds(Context context, String appId) {
        boolean initSuc = false;
        // A null context or app_id skips the SDK call and yields false, so initAdn reports fail.
        if (null != context && null != appId) {
            try {
                // The application context is handed to the SDK, not the caller's context. True
                // here only means initialize returned without throwing, not that Unity has
                // finished initializing.
                UnityAds.initialize(context.getApplicationContext(), appId, Logger.isDebug());
                initSuc = true;
            } catch (Throwable ex) {
                // do nothing
            }
        }
        return initSuc;
    }

}
