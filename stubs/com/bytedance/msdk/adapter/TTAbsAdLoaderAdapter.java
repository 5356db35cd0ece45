/*
 * Stand-in for the mediation host's base of an adapter that loads ads. The host creates the
 * adapter by class name, hands it the slot, the bidding adm and its listeners through setUp,
 * and then calls loadAd; the notify calls pass the outcome on to the host's listener.
 */
package com.bytedance.msdk.adapter;

import android.content.Context;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.slot.GMAdSlot;
import com.bytedance.msdk.base.TTBaseAd;

import java.util.Map;

public abstract class TTAbsAdLoaderAdapter {

    public static final String SLOT_IS_NULL_MESSAGE = "GMAdSlot is null";

    /** The host's listener for the outcome of a load. */
    public interface AdapterLoaderListener {

        void onAdLoaded(TTBaseAd ad);

        void onAdFailed(AdError error);
    }

    private GMAdSlot adSlot;
    private String adapterRit;
    private String adm;
    private AdapterLoaderListener loaderListener;
    private Object adCallback;

    /**
     * Called by the host before loadAd; adCallback is the listener that the loaded ad reports its
     * events to.
     */
    public void setUp(GMAdSlot adSlot, String adapterRit, String adm, AdapterLoaderListener loaderListener, Object adCallback) {
        this.adSlot = adSlot;
        this.adapterRit = adapterRit;
        this.adm = adm;
        this.loaderListener = loaderListener;
        this.adCallback = adCallback;
    }

    public void loadAd(Context context, Map<String, Object> localExtra) {
    }

    protected GMAdSlot getAdSlot() {
        return adSlot;
    }

    public String getAdSlotId() {
        return adSlot == null ? null : adSlot.getAdUnitId();
    }

    public String getAdapterRit() {
        return adapterRit;
    }

    public String getAdm() {
        return adm;
    }

    public abstract String getAdNetWorkName();

    public abstract String getSdkVersion();

    public abstract void destroy();

    public void notifyAdLoaded(TTBaseAd ad) {
        ad.mTTAdatperCallback = adCallback;
        if (loaderListener != null) {
            loaderListener.onAdLoaded(ad);
        }
    }

    public void notifyAdFailed(AdError error) {
        if (loaderListener != null) {
            loaderListener.onAdFailed(error);
        }
    }

    public void notifyLoadFailBecauseGMAdSlotIsNull() {
        notifyAdFailed(new AdError(SLOT_IS_NULL_MESSAGE));
    }
}
