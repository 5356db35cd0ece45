/*
 * When the close dialog's positive button is pressed, resumes the activity's interactiveView,
 * reading the field at click time.
 */
package com.tencent.klevin.ads.view;

import com.tencent.klevin.ads.widget.CloseDialog;

/** 退出对话框的“继续试玩”：试玩页继续。 */
class ContinueWatchingListener implements CloseDialog.OnPositiveClickListener {
    final InteractiveActivity activity;

    ContinueWatchingListener(InteractiveActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPositiveClick() {
        activity.interactiveView.resume();
    }
}
