/*
 * Negative-button handler for the close dialog. It dismisses the dialog first and then calls the
 * builder's negativeListener if one is set, so the callback runs with the dialog already closed.
 * Exceptions are reported.
 */
package com.tencent.klevin.ads.widget;

import android.view.View;

import com.tencent.klevin.KlevinManager;

class NegativeButtonClickListener implements View.OnClickListener {
    final CloseDialog.Builder builder;
    final CloseDialog dialog;

    NegativeButtonClickListener(CloseDialog.Builder builder, CloseDialog dialog) {
        this.builder = builder;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        try {
            dialog.dismiss();
            if (builder.negativeListener != null) {
                builder.negativeListener.onNegativeClick();
            }
        } catch (Throwable e) {
            KlevinManager.reportException(e);
        }
    }
}
