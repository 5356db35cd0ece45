/*
 * Positive-button handler for the close dialog. It dismisses the dialog and then calls
 * positiveListener. The listener is read from the builder at click time, not at construction, so
 * one set after the dialog was built still takes effect.
 */
package com.tencent.klevin.ads.widget;

import android.view.View;

import com.tencent.klevin.KlevinManager;

class PositiveButtonClickListener implements View.OnClickListener {
    final CloseDialog.Builder builder;
    final CloseDialog dialog;

    PositiveButtonClickListener(CloseDialog.Builder builder, CloseDialog dialog) {
        this.builder = builder;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        try {
            dialog.dismiss();
            if (builder.positiveListener != null) {
                builder.positiveListener.onPositiveClick();
            }
        } catch (Throwable e) {
            KlevinManager.reportException(e);
        }
    }
}
