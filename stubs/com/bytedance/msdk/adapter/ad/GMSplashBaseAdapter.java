/*
 * Stand-in for the mediation host's base of a splash adapter: loadAd takes the host's slot.
 */
package com.bytedance.msdk.adapter.ad;

import android.content.Context;

import com.bytedance.msdk.adapter.TTAbsAdLoaderAdapter;
import com.bytedance.msdk.api.v2.slot.GMAdSlot;

import java.util.Map;

public abstract class GMSplashBaseAdapter extends TTAbsAdLoaderAdapter {

    protected GMAdSlot mGMAdSlotSplash;

    @Override
    public void loadAd(Context context, Map<String, Object> localExtra) {
        mGMAdSlotSplash = getAdSlot();
    }
}
