/*
 * When the close dialog's negative button is pressed, calls InteractiveActivity.skipAd and does
 * nothing else.
 */
package com.tencent.klevin.ads.view;

import com.tencent.klevin.ads.widget.CloseDialog;

/** 退出对话框的“放弃奖励退出”：跳过并关闭试玩页。 */
class DiscardRewardListener implements CloseDialog.OnNegativeClickListener {
    final InteractiveActivity activity;

    DiscardRewardListener(InteractiveActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNegativeClick() {
        activity.skipAd();
    }
}
