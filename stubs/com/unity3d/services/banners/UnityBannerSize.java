/*
 * Stand-in for the Unity Ads SDK's banner size, in dp.
 */
package com.unity3d.services.banners;

import android.content.Context;

public class UnityBannerSize {

    private static final int TABLET_MIN_WIDTH_DP = 728;

    private final int width;
    private final int height;

    public UnityBannerSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** The standard leaderboard on screens wide enough for it, else the standard banner. */
    public static UnityBannerSize getDynamicSize(Context context) {
        if (context.getResources().getConfiguration().screenWidthDp >= TABLET_MIN_WIDTH_DP) {
            return new UnityBannerSize(728, 90);
        }
        return new UnityBannerSize(320, 50);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
