// Stand-in for Google's ads SDK: the reward that a watched video grants.
package com.google.android.gms.ads.reward;

public interface RewardItem {}
