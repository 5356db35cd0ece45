/*
 * Non-cancelable confirmation dialog with a title, a message, a close icon and either a negative
 * and positive pair of buttons or a single button. Callers set texts and listeners through
 * Builder, then call create(), which wraps the dialog and attaches a click listener to each of the
 * four buttons. show() opens it in immersive full screen only over a live Activity.
 */
package com.tencent.klevin.ads.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.klevin.R;

public class CloseDialog {

    private Dialog dialog;

    private CloseDialog(Dialog dialog) {
        this.dialog = dialog;
        // The transparent window background keeps the system's default dialog frame from drawing
        // around the inflated layout.
        this.dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Back presses and outside taps cannot dismiss it; only the wired buttons can.
        this.dialog.setCancelable(false);
    }

    // Immersive full screen: hides the status and navigation bars over a stable layout
    public static void setFullScreen(Window window) {
        window.getDecorView().setSystemUiVisibility(
              View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    public void show(Context context) {
        // A dialog needs a running Activity's window, so non-Activity contexts and finishing
        // activities are ignored instead of raising a window error.
        if (!(context instanceof Activity) || ((Activity)context).isFinishing())
            return;
        if (dialog != null) {
            // The flags are applied before show() so the dialog window opens already in full
            // screen.
            CloseDialog.setFullScreen(dialog.getWindow());
            dialog.show();
        }
    }

    public boolean isShowing() {
        // False when no dialog is wrapped.
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (dialog != null)
            dialog.dismiss();
    }

    /**
     * Collects texts and listeners for one dialog; each Builder creates its own Dialog, so a
     * Builder should produce only one CloseDialog.
     */
    public static class Builder {

        private Dialog dialog;
        private TextView titleView;
        private TextView messageView;
        private ImageView closeButton;
        private Button negativeButton;
        private Button positiveButton;
        private Button singleButton;
        private FrameLayout contentLayout;

        /**
         * Package-private so the button click listeners built in create() can reach these
         * callbacks.
         */
        OnNegativeClickListener negativeListener;
        OnPositiveClickListener positiveListener;
        OnSingleClickListener closeListener;

        public Builder(Context context) {
            // The layout is inflated and set as content at once, so the setters can write straight
            // into the views.
            dialog = new Dialog(context);
            View customView = LayoutInflater.from(context).inflate(R.layout.klevin_dialog_confirm, null);
            this.titleView = customView.findViewById(R.id.klevin_close_title);
            this.messageView = customView.findViewById(R.id.klevin_close_message);
            this.closeButton = customView.findViewById(R.id.klevin_close_button);
            this.negativeButton = customView.findViewById(R.id.klevin_close_negativeButton);
            this.positiveButton = customView.findViewById(R.id.klevin_close_positiveButton);
            this.singleButton = customView.findViewById(R.id.klevin_single_button);
            this.contentLayout = customView.findViewById(R.id.klevin_dialog_content);
            dialog.setContentView(customView);
        }

        public Builder setMessage(String message) {
            messageView.setText(message);
            return this;
        }

        public Builder setTitle(String title) {
            titleView.setText(title);
            return this;
        }

        /**
         * Stores the listener and sets the label; the click listener itself is attached later in
         * create().
         */
        public Builder setNegativeButton(String text, OnNegativeClickListener listener) {
            negativeButton.setText(text);
            this.negativeListener = listener;
            return this;
        }

        public Builder setPositiveButton(String text, OnPositiveClickListener listener) {
            positiveButton.setText(text);
            this.positiveListener = listener;
            return this;
        }

        public CloseDialog create() {
            // Every button gets a listener built from this builder and the new dialog, which lets
            // a click reach both the stored callback and the dialog.
            CloseDialog closeDialog = new CloseDialog(dialog);
            negativeButton.setOnClickListener(new NegativeButtonClickListener(this, closeDialog));
            positiveButton.setOnClickListener(new PositiveButtonClickListener(this, closeDialog));
            singleButton.setOnClickListener(new SingleButtonClickListener(this, closeDialog));
            closeButton.setOnClickListener(new CloseButtonClickListener(this, closeDialog));
            return closeDialog;
        }
    }

    public interface OnNegativeClickListener {
        void onNegativeClick();
    }

    public interface OnPositiveClickListener {
        void onPositiveClick();
    }

    public interface OnSingleClickListener {
        void onClick();
    }
}
