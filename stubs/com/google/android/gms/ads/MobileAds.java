// Stand-in for Google's ads SDK: its entry point.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public final class MobileAds
{
    private MobileAds() {}

    /**
     * Does nothing here, whereas the SDK initializes itself.
     */
    public static void initialize(Context context, String applicationId) {}

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context)
    {
        return new RewardedVideoAd();
    }
}
