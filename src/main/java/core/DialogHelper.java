/*
 * Shows a confirm dialog with OK and cancel callbacks and a one-button message that can only be
 * closed by its button. Both return without showing anything when the activity is finishing or
 * destroyed, because a dialog cannot be attached to such a window.
 */
package core;

import android.app.Activity;
import android.app.AlertDialog;

/** 确认框与单按钮提示框。 */
public final class DialogHelper {
    private DialogHelper() {
    }

    public static void showConfirm(Activity activity, String title, String message, String okText,
                                   Runnable onCancel, Runnable onOk) {
        // Showing a dialog on a finishing or destroyed activity can fail with a window token
        // error, so that case is skipped.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(okText, (dialog, which) -> {
                    // Both callbacks may be null and are checked before they run.
                    if (onOk != null) {
                        onOk.run();
                    }
                })
                .setNegativeButton("取消", (dialog, which) -> {
                    if (onCancel != null) {
                        onCancel.run();
                    }
                })
                .setOnCancelListener(dialog -> {
                    if (onCancel != null) {
                        onCancel.run();
                    }
                })
                .show();
    }

    public static void show(Activity activity, String message, Runnable onOk) {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("确定", (dialog, which) -> {
                    if (onOk != null) {
                        onOk.run();
                    }
                })
                .show();
    }
}
