/*
 * Runnable that BottomAdCard.onClick posts to the UI thread to tell the card's reward listener
 * about a click, reporting any throwable instead of letting it escape.
 */
package com.tencent.klevin.ads.widget;

import com.tencent.klevin.KlevinManager;

class AdClickTask implements Runnable {
    final BottomAdCard owner;

    AdClickTask(BottomAdCard owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            if (owner.clickListener != null) {
                owner.clickListener.onAdClick();
            }
        } catch (Throwable e) {
            KlevinManager.reportException(e);
        }
    }
}
