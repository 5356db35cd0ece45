/*
 * Click handler for a dialog's single button. The dialog is dismissed, then closeListener.onClick
 * runs if one is set. CloseButtonClickListener reuses this exact behaviour for the close icon, and
 * any exception is reported.
 */
package com.tencent.klevin.ads.widget;

import android.view.View;

import com.tencent.klevin.KlevinManager;

class SingleButtonClickListener implements View.OnClickListener {
    final CloseDialog.Builder builder;
    final CloseDialog dialog;

    SingleButtonClickListener(CloseDialog.Builder builder, CloseDialog dialog) {
        this.builder = builder;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        try {
            dialog.dismiss();
            if (builder.closeListener != null) {
                builder.closeListener.onClick();
            }
        } catch (Throwable e) {
            KlevinManager.reportException(e);
        }
    }
}
