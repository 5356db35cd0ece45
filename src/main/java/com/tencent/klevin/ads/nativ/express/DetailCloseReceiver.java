/*
 * Broadcast receiver that tells the controller's ad listener the detail page closed, always with
 * close type 1. It acts on any intent it is registered for, skips the call when no listener is
 * set, and reports any Throwable to KlevinManager.
 */
package com.tencent.klevin.ads.nativ.express;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.klevin.KlevinManager;

class DetailCloseReceiver extends BroadcastReceiver {
    final ExpressTemplateAd controller;

    DetailCloseReceiver(ExpressTemplateAd controller) {
        this.controller = controller;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (controller.adListener != null) {
                controller.adListener.onAdDetailClosed(1);
            }
        } catch (Throwable throwable) {
            KlevinManager.reportException(throwable);
        }
    }
}
