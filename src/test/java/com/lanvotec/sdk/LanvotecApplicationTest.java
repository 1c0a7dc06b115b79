/*
 * Checks the SDK's public entry points against MAX and IronSource classes whose behaviour the
 * tests set. The cases cover a shown and closed interstitial, a paid reward, a start with an empty
 * key, price bidding against IronSource, the load-fail report and its retry, and a failed display.
 * Each test starts from resetStandIns and AdTestSupport.start. It then asserts on the static
 * counters, on the listeners, and on the events logged under the SDK tag.
 */
package com.lanvotec.sdk;

import static com.lanvotec.sdk.AdTestSupport.events;
import static com.lanvotec.sdk.AdTestSupport.idle;
import static com.lanvotec.sdk.AdTestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.applovin.mediation.ads.MaxFullscreenAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.ironsource.mediationsdk.IronSource;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class LanvotecApplicationTest {
    /**
     * Counts onClosed calls; JUnit builds a new test object for each method, so the count starts
     * at 0 in every test.
     */
    private final AtomicInteger closed = new AtomicInteger();

    @Before
    public void setUp() {
        AdTestSupport.resetStandIns();
    }

    @Test
    public void interstitialIsShownAndClosed() {
        // With userClicks set, the test expects ENTER, CLICK and PASS to be logged once each.
        MaxFullscreenAd.userClicks = true;
        start("key", null);
        LanvotecApplication.ShowInterstitial("level_end", closed::incrementAndGet);
        // closed is already 1 when the call returns, so the whole show and close runs
        // synchronously here.
        assertEquals(1, closed.get());
        assertEquals(1, LanvotecApplication.intersSucc);
        assertEquals(0.01, LanvotecApplication.intersRev, 1e-9);
        // The test expects MAX's revenue of 0.01 to be logged against an other price that is still
        // 0.
        assertEquals(1, events("BidingWin MAX_0.01_0.0"));
        assertEquals(1, events("RevenueEvent: network=null revenue=0.01"));
        for (String value : new String[]{"ENTER", "CLICK", "PASS"})
            assertEquals(1, events("name=level_end&adt=interstitial&value=" + value + "&cn=&srcnetwork=AppLovin&am=0.01"));
        // Running the due tasks lets MAX reload after the close.
        idle(0);
        assertTrue("reloaded after close", LanvotecApplication.max.InterstitialIsReady(false));
    }

    @Test
    public void rewardIsPaid() {
        MaxRewardedAd.rewardAmount = 5;
        start("key", null);
        AtomicInteger paid = new AtomicInteger();
        assertTrue(LanvotecApplication.ShowRewardVideo("coins", paid::set));
        // The test expects the rewardAmount of 5 to reach the listener unchanged.
        assertEquals(5, paid.get());
        assertEquals(1, LanvotecApplication.rewardCount);
        assertEquals(0.01, LanvotecApplication.rewardRev, 1e-9);
        assertEquals(1, events("name=coins&adt=rewarded_video&value=ENTER"));
        assertEquals(1, events("name=coins&adt=rewarded_video&value=PASS"));
        // The listener is expected to be cleared once the reward is paid.
        assertNull(LanvotecApplication.mRewardListener);
    }

    @Test
    public void withoutSdkKeyNothingStartsAndInterstitialClosesAtOnce() {
        // With an empty key, the test expects MAX to have neither an interstitial nor a reward
        // ready.
        start("", null);
        assertFalse(LanvotecApplication.ShowRewardVideo("coins", amount -> { }));
        LanvotecApplication.ShowInterstitial("level_end", closed::incrementAndGet);
        assertEquals(1, closed.get());
        // This is the fallback branch of ShowInterstitial: intersFail counts the request, nothing
        // counts as shown, and the listener is cleared.
        assertEquals(1, LanvotecApplication.intersFail);
        assertEquals(0, LanvotecApplication.intersSucc);
        assertNull(LanvotecApplication.mInterstitialListener);
    }

    @Test
    public void bidsAgainstIronSourcePrice() {
        start("key", null);
        IronSource.interstitialReady = true;
        IronSource.rewardedVideoAvailable = true;
        // With IronSource ready and no other price set, MAX counts as not ready outside test mode.
        assertFalse("no price yet", LanvotecApplication.max.InterstitialIsReady(false));
        assertTrue("test mode ignores IronSource", LanvotecApplication.max.InterstitialIsReady(true));
        LanvotecApplication.max.SetIntersVideoOtherPrice(0.005);
        // MAX's revenue of 0.01 against an other price of 0.005: MAX is higher and wins.
        assertTrue("higher revenue wins", LanvotecApplication.max.InterstitialIsReady(false));
        LanvotecApplication.max.SetIntersVideoOtherPrice(0.01);
        // Equal prices count as a loss, so MAX has to bid strictly higher.
        assertFalse("a tie loses", LanvotecApplication.max.InterstitialIsReady(false));
        // Asking again gives the same answer, but no second BidingLoss event is logged.
        assertFalse(LanvotecApplication.max.InterstitialIsReady(false));
        assertEquals(1, events("BidingLoss MAX_0.01_0.01"));

        LanvotecApplication.max.SetRewardVideoOtherPrice(0.01);
        // ShowRewardVideo returns false when MAX loses the reward bid, and the repeated call logs
        // no second RewBidingLoss.
        assertFalse(LanvotecApplication.ShowRewardVideo("coins", amount -> { }));
        assertFalse(LanvotecApplication.ShowRewardVideo("coins", amount -> { }));
        assertEquals(1, events("RewBidingLoss MAX_0.01_0.01"));
        LanvotecApplication.max.SetRewardVideoOtherPrice(0.002);
        assertTrue(LanvotecApplication.ShowRewardVideo("coins", amount -> { }));
        assertEquals(1, events("RewBidingWin MAX_0.01_0.002"));
    }

    @Test
    public void loadFailIsReportedOnTheThirdFailedLoadOnly() {
        // With fill off, nothing is reported after 2 seconds and one LOADFAIL with ext=204 is
        // reported after 6. No further report follows in the next 24 seconds. Once fill returns, a
        // 32-second wait is enough for a retry to load.
        MaxFullscreenAd.fill = false;
        start("key", null);
        idle(2);
        assertEquals(0, events("adt=interstitial&value=LOADFAIL"));
        idle(4);
        assertEquals(1, events("adt=interstitial&value=LOADFAIL&cn=&srcnetwork=&am=&zone=&ext=204"));
        idle(8 + 16);
        assertEquals(1, events("adt=interstitial&value=LOADFAIL"));
        MaxFullscreenAd.fill = true;
        idle(32);
        assertTrue("a retry loads once there is fill", LanvotecApplication.max.InterstitialIsReady(false));
    }

    @Test
    public void failedDisplayIsReportedAndClosesToCaller() {
        // Even when the display fails, the listener is expected to run once and then be cleared,
        // with a FAIL event whose ext is MaxFullscreenAd.DISPLAY_FAILED.
        MaxFullscreenAd.displayFails = true;
        start("key", null);
        LanvotecApplication.ShowInterstitial("level_end", closed::incrementAndGet);
        assertEquals(1, closed.get());
        assertEquals(1, events("name=level_end&adt=interstitial&value=FAIL&cn=&srcnetwork=AppLovin&am=0.01&zone=interstitial&ext=" + MaxFullscreenAd.DISPLAY_FAILED));
        assertNull(LanvotecApplication.mInterstitialListener);
    }
}
