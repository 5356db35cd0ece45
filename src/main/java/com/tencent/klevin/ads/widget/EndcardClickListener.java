/*
 * Click listener for the endcard's download button that calls the endcard's listener, if one is
 * set, and reports any throwable.
 */
package com.tencent.klevin.ads.widget;

import android.view.View;

import com.tencent.klevin.KlevinManager;

class EndcardClickListener implements View.OnClickListener {
    final EndcardView endcardView;

    EndcardClickListener(EndcardView endcardView) {
        this.endcardView = endcardView;
    }

    @Override
    public void onClick(View v) {
        try {
            if (endcardView.listener != null) {
                endcardView.listener.onDownloadClick();
            }
        } catch (Throwable e) {
            KlevinManager.reportException(e);
        }
    }
}
