/*
 * Helpers shared by the SDK tests. start clears the static state of LanvotecApplication and the
 * IronSource flags, builds an activity under Robolectric, runs Init with the given key and
 * house-ad settings, and then runs the main-looper tasks that are due. resetStandIns puts the
 * MaxFullscreenAd switches back to fill, successful display, no click and 0.01 revenue. Tests call
 * it in @Before and then change single switches before start. events counts the SDK log lines that
 * hold a given text.
 */
package com.lanvotec.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.applovin.mediation.ads.MaxFullscreenAd;
import com.ironsource.mediationsdk.IronSource;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/** Starts the SDK as an app does, from a fresh state, and reads the events it logs. */
public class AdTestSupport {

    public static Activity start(String sdkKey, EntryData.AymNetwork aymData) {
        // Nulling the adapters makes Init build new ones, since Init creates them only when max is
        // null.
        LanvotecApplication.max = null;
        LanvotecApplication.aym = null;
        LanvotecApplication.mInterstitialListener = null;
        LanvotecApplication.mRewardListener = null;
        LanvotecApplication.intersFail = 0;
        LanvotecApplication.intersSucc = 0;
        LanvotecApplication.intersRev = 0;
        LanvotecApplication.rewardRev = 0;
        LanvotecApplication.rewardCount = 0;
        IronSource.interstitialReady = false;
        IronSource.rewardedVideoAvailable = false;
        // Created before Init, which passes the current activity on to the house-ad adapter.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LanvotecConfig config = new LanvotecConfig();
        config.applovin_sdk_key = sdkKey;
        config.applovin_int = "int";
        config.applovin_rew = "rew";
        LanvotecApplication.Init(config, aymData);
        // Runs the main-looper tasks already due without moving the clock.
        idle(0);
        return activity;
    }

    public static void resetStandIns() {
        MaxFullscreenAd.fill = true;
        MaxFullscreenAd.displayFails = false;
        MaxFullscreenAd.userClicks = false;
        MaxFullscreenAd.revenue = 0.01;
    }

    public static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** How many of the SDK's logged events hold the given text. */
    public static long events(String text) {
        // Counts whole log entries under the SDK tag, across everything this test has logged so
        // far.
        return ShadowLog.getLogsForTag(LanvotecApplication.TAG).stream().filter(log -> log.msg.contains(text)).count();
    }
}
