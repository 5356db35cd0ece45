/*
 * Visibility callback that, once the reward activity's view becomes visible, hands the activity's
 * playProgressMillis value to its impression tracker.
 */
package com.tencent.klevin.ads.view;

import com.tencent.klevin.utils.ImpressionTracker;

class DeliveryCallback implements ImpressionTracker.VisibilityListener {

    final RewardAdActivity activity;

    DeliveryCallback(RewardAdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onVisible() {
        activity.impressionTracker.track(activity.playProgressMillis);
    }

}
