/*
 * Exercises the house-ad path end to end under Robolectric. MAX is left without fill, so an
 * interstitial request fails and the house ad loads. The tests then drive the full-screen dialog
 * through its views and check which store intents were started. They also call VideoUtils directly
 * to check caps and rotation. They expect two test videos, for com.example.puzzle and
 * com.example.racing, and find views by child index: the VideoView at 0 and the close button at 1.
 */
package com.lanvotec.sdk.video;

import static com.lanvotec.sdk.AdTestSupport.events;
import static com.lanvotec.sdk.AdTestSupport.idle;
import static com.lanvotec.sdk.AdTestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.applovin.mediation.ads.MaxFullscreenAd;
import com.ironsource.mediationsdk.IronSource;
import com.lanvotec.sdk.AdTestSupport;
import com.lanvotec.sdk.EntryData;
import com.lanvotec.sdk.LanvotecApplication;
import com.lanvotec.sdk.adapter.AdapterAym;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class HouseAdTest {
    private final AtomicInteger closed = new AtomicInteger();
    /**
     * Settings passed to start; fields that setUp leaves alone, such as intsucc and endjump, start
     * at 0 in every test because each test gets a new object.
     */
    private final EntryData.AymNetwork data = new EntryData.AymNetwork();
    private Activity activity;

    @Before
    public void setUp() {
        AdTestSupport.resetStandIns();
        // The caps are high enough not to block anything, the close button shows after 2 seconds,
        // and the tests expect the house ad to be offered after one failed interstitial.
        data.intcap = 10;
        data.intpcap = 10;
        data.closesec = 2;
        data.intfail = 1;
    }

    /** Starts with MAX empty, so that one interstitial finds nothing and the house ad loads. */
    private void startAfterOneFail() {
        MaxFullscreenAd.fill = false;
        activity = start("key", data);
        LanvotecApplication.ShowInterstitial("level_end", closed::incrementAndGet);
        // Once the due tasks have run, the tests expect the house ad to be loaded.
        idle(0);
    }

    private ViewGroup player() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Child 0 of the content view is the FrameLayout that VideoUtils.show builds.
        return (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }

    private String nextStore() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Hands out the intents started from this activity one at a time, and null when none are
        // left.
        return intent == null ? null : intent.getDataString();
    }

    @Test
    public void houseAdPlaysAndItsCloseReachesTheCaller() {
        startAfterOneFail();
        // The first request found nothing and closed at once; the second request shows the house
        // ad.
        assertEquals(1, closed.get());
        LanvotecApplication.ShowInterstitial("level_end", closed::incrementAndGet);
        VideoUtils.AssetsVideo video = AdapterAym.videoInter.getCurrentAssetsVideo();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        String path = shadowOf((VideoView) player().getChildAt(0)).getVideoPath();
        // The played path is the cache copy, named after the asset, and the file must hold data.
        assertTrue(path.endsWith(video.packageName + "_" + video.id + ".mp4") && new File(path).length() > 0);
        assertEquals(1, events("name=level_end&adt=interstitialimg&value=ENTER&cn=&srcnetwork=lanvotec&am=0.0&srcpkg=" + video.packageName + "&creid=" + video.id));
        View close = player().getChildAt(1);
        // closesec is 2, so the button is hidden after 1 second and visible after 2.
        idle(1);
        assertEquals(View.GONE, close.getVisibility());
        idle(1);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(2, closed.get());
        assertEquals(1, events("adt=interstitialimg&value=PASS"));
        // Closing clears the listener and uses up the ready state, so the next show needs a new
        // load.
        assertNull(LanvotecApplication.mInterstitialListener);
        assertFalse(AdapterAym.videoInter.isReady());
    }

    @Test
    public void initWithoutActivityUsesTheCurrentOne() {
        activity = start("key", data);
        AdapterAym adapter = new AdapterAym();
        // Given a null activity, the adapter is expected to fall back to the current activity and
        // still initialize.
        adapter.Init(null, data);
        assertTrue(adapter.isInitSuccess);
    }

    @Test
    public void readyOnlyAfterFailsOrSuccessesAndYieldsToIronSource() {
        data.intfail = 2;
        data.intsucc = 2;
        startAfterOneFail();
        assertTrue(AdapterAym.videoInter.isReady());
        // A video is loaded, yet with intfail at 2, only one failure so far and MAX empty, the
        // adapter is expected not to be ready.
        assertFalse("one fail of two, MAX empty", LanvotecApplication.aym.InterstitialIsReady());

        MaxFullscreenAd.fill = true;
        idle(2);
        // The counters are set by hand to probe the thresholds: two successes with MAX ready are
        // enough, one falls short, and two failures are enough.
        LanvotecApplication.intersSucc = 2;
        assertTrue("two shown while MAX is ready", LanvotecApplication.aym.InterstitialIsReady());
        LanvotecApplication.intersSucc = 1;
        assertFalse(LanvotecApplication.aym.InterstitialIsReady());
        LanvotecApplication.intersFail = 2;
        assertTrue("two found nothing", LanvotecApplication.aym.InterstitialIsReady());

        // The test expects a ready IronSource interstitial to hold back the house ad unless
        // ignoreOtherNetwork is set.
        IronSource.interstitialReady = true;
        assertFalse("IronSource goes first", LanvotecApplication.aym.InterstitialIsReady());
        LanvotecApplication.aym.ignoreOtherNetwork = true;
        assertTrue(LanvotecApplication.aym.InterstitialIsReady());
    }

    @Test
    public void touchOpensStoreAndIsReportedOnceAndEndJumpsOnlyWithEndjump() {
        startAfterOneFail();
        LanvotecApplication.ShowInterstitial("level_end", closed::incrementAndGet);
        String store = "market://details?id=" + AdapterAym.videoInter.getCurrentAssetsVideo().packageName;
        VideoView videoView = (VideoView) player().getChildAt(0);
        // Two touches are expected to start two store intents but log one CLICK event.
        videoView.performClick();
        videoView.performClick();
        assertEquals(store, nextStore());
        assertEquals(store, nextStore());
        assertEquals(1, events("adt=interstitialimg&value=CLICK"));
        // Fires completion through the shadow; without endjump, no store intent follows.
        shadowOf(videoView).getOnCompletionListener().onCompletion(null);
        assertNull(nextStore());

        // start rebuilds the adapters from the shared data, so the second half runs with endjump
        // set.
        data.endjump = 1;
        startAfterOneFail();
        LanvotecApplication.ShowInterstitial("level_end", closed::incrementAndGet);
        shadowOf((VideoView) player().getChildAt(0)).getOnCompletionListener().onCompletion(null);
        assertEquals("market://details?id=" + AdapterAym.videoInter.getCurrentAssetsVideo().packageName, nextStore());
    }

    /** Loads and shows in turn until nothing loads; gives the packages shown. */
    private List<String> showAll(VideoUtils player) {
        List<String> shown = new ArrayList<>();
        AtomicInteger failed = new AtomicInteger();
        player.setListener(new VideoUtils.AymAdListener() {
            public void onAdLoaded(VideoUtils utils) { }
            public void onAdLoadFailed(int errorCode, String error) { failed.set(errorCode); }
            public void onAdShow(VideoUtils utils) { shown.add(utils.getCurrentAssetsVideo().packageName); }
            public void onAdEnd(VideoUtils utils) { }
            public void onAdHidden(VideoUtils utils) { }
            public void onAdClicked(VideoUtils utils) { }
        });
        for (int i = 0; i < 8 && failed.get() == 0; i++) {
            player.load();
            player.show();
        }
        return shown;
    }

    @Test
    public void capsLimitShowsUnlessUnlimited() {
        activity = start("key", null);
        VideoUtils player = new VideoUtils(activity);
        player.InitAssetsVideo(activity);
        // With cap 3 and pcap 1, each of the two videos plays once, and the next load fails with
        // ERROR_NO_VIDEO before the cap of 3 is reached.
        player.cap = 3;
        player.pcap = 1;
        assertEquals(List.of("com.example.puzzle", "com.example.racing"), showAll(player));
        // The player's total is already 2, so with cap 3 only one more video plays, even though
        // pcap now allows 5 per video.
        player.cap = 3;
        player.pcap = 5;
        assertEquals("the cap in all", 1, showAll(player).size());
        // unlimit ignores both counts, so all 8 rounds play.
        player.unlimit = true;
        assertEquals(8, showAll(player).size());
    }

    @Test
    public void removedVideosLeaveTheRotationAndNoneLeftFailsOnTheThirdLoad() {
        MaxFullscreenAd.fill = false;
        activity = start("key", data);
        // Removed before the first load, so that load picks the racing video.
        LanvotecApplication.aym.RemoveVideo("com.example.puzzle");
        LanvotecApplication.ShowInterstitial("level_end", closed::incrementAndGet);
        idle(0);
        assertEquals("com.example.racing", AdapterAym.videoInter.getCurrentAssetsVideo().packageName);

        LanvotecApplication.aym.RemoveVideo("com.example.racing");
        // Removing the package of the loaded video drops the ready state.
        assertFalse(AdapterAym.videoInter.isReady());
        LanvotecApplication.ShowInterstitial("level_end", closed::incrementAndGet);
        // With no videos left the load fails, and the test expects the LOADFAIL event only on the
        // third failed load, between 2 and 6 seconds later.
        idle(0);
        idle(2);
        assertEquals(0, events("adt=interstitialimg&value=LOADFAIL"));
        idle(4);
        assertEquals(1, events("adt=interstitialimg&value=LOADFAIL&cn=&srcnetwork=&am=&zone="));
    }
}
