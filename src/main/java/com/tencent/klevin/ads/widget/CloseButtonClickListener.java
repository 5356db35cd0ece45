/*
 * Adds no behaviour to SingleButtonClickListener; it is a separate type for the dialog's close
 * button.
 */
package com.tencent.klevin.ads.widget;

/** 对话框右上角的关闭按钮：与单按钮一样关闭对话框并告知 closeListener。 */
class CloseButtonClickListener extends SingleButtonClickListener {
    CloseButtonClickListener(CloseDialog.Builder builder, CloseDialog dialog) {
        super(builder, dialog);
    }
}
