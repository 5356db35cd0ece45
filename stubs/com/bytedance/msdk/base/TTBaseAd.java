/*
 * Stand-in for the mediation host's base of a loaded ad: the host reads its view, shows it,
 * asks whether it is ready and destroys it; mTTAdatperCallback is the host's listener of its
 * events, set when the adapter reports it loaded.
 */
package com.bytedance.msdk.base;

import android.view.View;
import android.view.ViewGroup;

import com.bytedance.msdk.api.v2.GMAdConstant;

public class TTBaseAd {

    public Object mTTAdatperCallback;

    public View getAdView() {
        return null;
    }

    public void showSplashAd(ViewGroup container) {
    }

    public GMAdConstant.AdIsReadyStatus isReadyStatus() {
        return GMAdConstant.AdIsReadyStatus.AD_IS_NOT_READY;
    }

    public String getReqId() {
        return null;
    }

    public boolean hasDestroyed() {
        return false;
    }

    public void onDestroy() {
        mTTAdatperCallback = null;
    }
}
