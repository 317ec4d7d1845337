/*
 * Checks that both ad kinds report to GamePrefs through Unity messages: a load with an id reports
 * TRUE, a show reports the close, and an empty or null id reports FALSE.
 */
package com.game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;

public class AdsTest extends GameTest
{
    @Test
    public void interstitialLoadsShowsAndClosesButNotWithoutAnId()
    {
        MachingaActivity activity = start();

        activity.AdmobLoadInterstitial("ca-app-pub-test/1");
        activity.AdmobShowInterstitial();
        // The expected messages hold only one close, so this second show, with no load in between,
        // must send nothing.
        activity.AdmobShowInterstitial();
        activity.AdmobLoadInterstitial("");
        assertEquals(Arrays.asList("GamePrefs.OnLoadInterstitialAd(TRUE)", "GamePrefs.OnCloseInterstitialAd()",
                "GamePrefs.OnLoadInterstitialAd(FALSE)"), unity());
    }

    @Test
    public void rewardedVideoIsWatchedToItsRewardOnce()
    {
        MachingaActivity activity = start();

        activity.AdmobLoadRewardVideo("ca-app-pub-test/2");
        activity.AdmobShowRewardVideo();
        activity.AdmobShowRewardVideo();
        activity.AdmobLoadRewardVideo(null);
        assertEquals(Arrays.asList("GamePrefs.OnLoadRewardVideoAd(TRUE)", "GamePrefs.OnCloseVideoRewardAd(TRUE)",
                "GamePrefs.OnLoadRewardVideoAd(FALSE)"), unity());
    }
}
