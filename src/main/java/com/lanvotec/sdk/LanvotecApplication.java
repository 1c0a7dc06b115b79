/*
 * Static entry point of the SDK. Init builds the MAX and house-ad adapters once and initializes
 * them again on each call. The show methods pick an adapter and keep the caller's listener in a
 * static field for later callbacks. Interstitials try the house ad first, then MAX, and otherwise
 * close at once; rewarded videos come only from MAX. The revenue and reward counters are public
 * static fields that only other classes update, and events are only written to the log.
 */
package com.lanvotec.sdk;

import android.util.Log;

import com.lanvotec.sdk.adapter.AdapterAym;
import com.lanvotec.sdk.adapter.AdapterMAX;

public class LanvotecApplication extends OkApplication {

    public static String TAG = "LanvotecSDK";

    public enum EventType { AD }

    public enum EventValue { ENTER, PASS, CLICK, FAIL, LOADFAIL }

    public interface InterstitialListener {
        void onClosed();
    }

    public interface RewardListener {
        void onReward(int amount);
    }

    /**
     * Kept until the ad ends; this class clears it itself only when no interstitial could be
     * shown.
     */
    public static InterstitialListener mInterstitialListener = null;
    public static RewardListener mRewardListener = null;

    public static AdapterMAX max = null;
    public static AdapterAym aym = null;

    public static boolean isIntersShown = false;
    /**
     * Interstitial requests that found nothing or showed an ad; the house-ad tests expect the
     * house ad's readiness to depend on these counts.
     */
    public static int intersFail = 0;
    public static int intersSucc = 0;
    public static double intersRev = 0;
    public static double rewardRev = 0;
    public static int rewardCount = 0;
    public static String impDataStr = "";

    // No reporting server is named, so each event goes to the log under the SDK's tag.
    public static void EventActive(String label) {
        Log.i(TAG, "EventActive: " + label);
    }

    public static void CustomEvent(String name, String value) {
        Log.i(TAG, "CustomEvent: " + name + " " + value);
    }

    public static void RevenueEvent(String network, double revenue, String currency, String placement) {
        Log.i(TAG, "RevenueEvent: network=" + network + " revenue=" + revenue + " currency=" + currency + " placement=" + placement);
    }

    public static void Init(LanvotecConfig config, EntryData.AymNetwork aymData) {
        // The adapters are created on the first call only; a later Init re-initializes the same
        // objects with the new settings.
        if (max == null) {
            max = new AdapterMAX();
            aym = new AdapterAym();
        }
        max.Init(config);
        // getCurrentActivity is null unless the Application is an OkApplication that has already
        // seen an activity created or resumed.
        aym.Init(getCurrentActivity(), aymData);
    }

    public static void ShowInterstitial(String key, InterstitialListener listener) {
        mInterstitialListener = listener;
        // The house ad is asked first, so when it is ready it takes the turn even if MAX is ready
        // as well.
        if (aym != null && aym.InterstitialIsReady()) {
            intersSucc++;
            aym.ShowInterstitialVideo(key);
        } else if (max != null && max.InterstitialIsReady(false)) {
            intersSucc++;
            max.ShowInterstitialVideo(key, false);
        } else {
            // Nothing to show: the app goes on at once.
            intersFail++;
            // Cleared before onClosed so that no stale listener is kept; the call goes through the
            // caller's own reference.
            mInterstitialListener = null;
            if (listener != null)
                listener.onClosed();
        }
    }

    public static boolean ShowRewardVideo(String key, RewardListener listener) {
        // Returns before storing the listener, so a refused request leaves any earlier
        // mRewardListener in place.
        if (max == null || !max.RewardIsReady())
            return false;
        mRewardListener = listener;
        max.ShowRewardVideo(key);
        return true;
    }
}
