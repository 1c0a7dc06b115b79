// Stand-in for the IronSource SDK, which can't be had here: it holds no IronSource ads, so nothing
// is ready unless a test or the example sets it.
package com.ironsource.mediationsdk;

public class IronSource {
    public static boolean interstitialReady = false;
    public static boolean rewardedVideoAvailable = false;

    public static boolean isInterstitialReady() {
        return interstitialReady;
    }

    public static boolean isRewardedVideoAvailable() {
        return rewardedVideoAvailable;
    }
}
