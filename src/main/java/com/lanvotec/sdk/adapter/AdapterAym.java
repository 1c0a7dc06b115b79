/*
 * Treats a VideoUtils player of bundled asset videos as an interstitial source, decides whether it
 * should show ahead of IronSource and the MAX instance on LanvotecApplication, and reports ad
 * events as query strings through LanvotecApplication.EventActive. Init must succeed before
 * InitInterstitialVideo or InitRewardVideo do anything; it builds the static videoInter from the
 * EntryData.AymNetwork settings and then installs the listener. The listener retries failed loads
 * and reports show, close and click events. InterstitialIsReady starts loads when asked and gates
 * ShowInterstitialVideo. The reward half weighs a MaxRewardedAd against IronSource by comparing
 * stored prices.
 */
package com.lanvotec.sdk.adapter;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.applovin.mediation.ads.MaxRewardedAd;
import com.lanvotec.sdk.LanvotecApplication;
import com.lanvotec.sdk.EntryData;
import com.lanvotec.sdk.OkApplication;
import com.lanvotec.sdk.utils.ThreadUtils;
import com.lanvotec.sdk.video.VideoUtils;
import com.ironsource.mediationsdk.IronSource;

import java.util.concurrent.TimeUnit;

public class AdapterAym {
    public static String TAG = "AdapterAym";
    /**
     * Set by Init and not cleared in this class, so with isInitSuccess it lets Init's body run at
     * most once per instance.
     */
    public boolean isIniting = false;
    public boolean isInitSuccess = false;
    /**
     * May stay null when Init gets no data; InterstitialIsReady checks for null before reading the
     * thresholds.
     */
    public EntryData.AymNetwork entryData = null;


    /**
     * Returns without effect if already started, if no activity can be found, or if
     * OkApplication.get() is null; null data keeps the VideoUtils defaults.
     */
    public void Init(Activity activity, EntryData.AymNetwork data) {

        if (isIniting) return;
        if (isInitSuccess) return;

        if (activity == null) {
            activity = OkApplication.getCurrentActivity();
        }

        if (activity == null) return;

        if (OkApplication.get() == null)
            return;

        isIniting = true;
        entryData = data;

        // videoInter is static, so a later Init on another AdapterAym replaces the player that
        // every instance uses.
        videoInter = new VideoUtils(activity);
        if (data != null) {
            videoInter.cap = entryData.intcap;
            videoInter.pcap = entryData.intpcap;
            videoInter.closeSec = entryData.closesec;
            // Config flags are ints, and only the exact value 1 turns them on.
            videoInter.unlimit = entryData.unlimit == 1;
            videoInter.endjump = entryData.endjump == 1;
        }
        videoInter.InitAssetsVideo(activity);
        isInitSuccess = true;

        InitInterstitialVideo(activity);

    }

    /**
     * A non-null sender must be a VideoUtils, because it is cast without a check; a null sender
     * sends the same keys with empty network, amount and zone.
     */
    private void AdEvent(String name, String adtype, LanvotecApplication.EventValue value, Object sender) {
        if (sender != null) {
            double revenue = 0;
            String name_adnw = "";
            String aid = "";
            VideoUtils utils = (VideoUtils) sender;

           revenue = utils.getRevenue();
            VideoUtils.AssetsVideo currentVideo = utils.getCurrentAssetsVideo();
            if (currentVideo != null)
            {
                name_adnw = currentVideo.packageName;
                aid = currentVideo.id;
            }

            // Example: name "lvl", value ENTER, revenue 0.0 and no current video give
            // ...&am=0.0&srcpkg=&creid=&zone=interstitialimg.
            LanvotecApplication.EventActive("type=" + LanvotecApplication.EventType.AD.name() +
                    "&name=" + name + "&adt=" + adtype +
                    "&value=" + value.name() + "&cn=&srcnetwork=lanvotec" +
                    "&am=" + String.valueOf(revenue) +
                    "&srcpkg=" + name_adnw +
                    "&creid=" + aid +
                    "&zone=" + adtype);
        } else {
            LanvotecApplication.EventActive("type=" + LanvotecApplication.EventType.AD.name() +
                    "&name=" + name + "&adt=" + adtype +
                    "&value=" + value.name() + "&cn=" + "&srcnetwork=&am=&zone=");
        }
    }


    // Interstitial
    private boolean isIntersLoading = false;
    public static VideoUtils videoInter;
    /**
     * Revenue the player reported at the last successful load.
     */
    private double intersVideo_amount = 0;
    private double intersVideo_otherPrice = 0;
    private String lastLoss = "";
    /**
     * When true, InterstitialIsReady returns its own result and skips the IronSource comparison.
     */
    public boolean ignoreOtherNetwork = false;
    /**
     * Set by ShowInterstitialVideo and used as the event name by all listener callbacks, so events
     * carry the key of the latest show call.
     */
    private String interEventKey = "";


    public void InitInterstitialVideo(Activity activity) {

        if (!isInitSuccess) {
            Log.e(TAG, "InitInterstitialVideo fail : sdk is not init.");
            return;
        }

        if (activity == null) {
            activity = OkApplication.getCurrentActivity();
        }
        // retryAttempt and isClicked live in this listener and are reset on each successful load.
        videoInter.setListener(new VideoUtils.AymAdListener() {

            private int retryAttempt = 0;
            private boolean isClicked = false;

            @Override
            public void onAdLoaded(VideoUtils utils) {
                Log.d(TAG, "onInterstitialAdLoaded Network: " +utils.getNetworkName() );
                retryAttempt = 0;
                isIntersLoading = false;
                isClicked = false;
                intersVideo_amount = utils.getRevenue();
            }

            @Override
            public void onAdLoadFailed(int errorCode, String error) {
                Log.d(TAG, "onInterstitialAdFailed errorCode: " + errorCode + " error:" + error);

                // Retries only while the player has nothing ready.
                if (!videoInter.isReady()) {
                    retryAttempt++;
                    // LOADFAIL is reported once, on the third failure in a row, and not again for
                    // later failures.
                    if (retryAttempt == 3) {
                        AdEvent(interEventKey, "interstitialimg", LanvotecApplication.EventValue.LOADFAIL, null);
                    }
                    // exponential backoff, capped at 64 seconds
                    long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryAttempt)));
                    // Delay examples: attempt 1 waits 2 s, attempt 3 waits 8 s, attempt 6 and
                    // above wait 64 s. The no-argument Handler uses the calling thread's Looper,
                    // so this callback must run on a Looper thread.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isIntersLoading = true;
                            videoInter.load();
                        }
                    }, delayMillis);
                }
            }

            @Override
            public void onAdShow(VideoUtils utils) {
                Log.d(TAG, "onInterstitialAdDisplayed Network: " +utils.getNetworkName());

                // Global flag that other code can read once an interstitial has appeared.
                LanvotecApplication.isIntersShown = true;
                AdEvent(interEventKey, "interstitialimg", LanvotecApplication.EventValue.ENTER, utils);
            }

            @Override
            public void onAdEnd(VideoUtils utils) {

            }

            @Override
            public void onAdHidden(VideoUtils utils) {
                Log.d(TAG, "onInterstitialAdClosed Network: " +utils.getNetworkName() );
                AdEvent(interEventKey, "interstitialimg", LanvotecApplication.EventValue.PASS, utils);
                // The listener fires once and is then cleared, so a later close does not call it
                // again.
                if (LanvotecApplication.mInterstitialListener != null) {
                    LanvotecApplication.mInterstitialListener.onClosed();
                    LanvotecApplication.mInterstitialListener = null;
                }
            }

            @Override
            public void onAdClicked(VideoUtils utils) {
                Log.d(TAG, "onInterstitialAdClicked Network: " +utils.getNetworkName());
                // Counts at most one CLICK per loaded ad, because isClicked resets only in
                // onAdLoaded.
                if (!isClicked)
                {
                    isClicked = true;
                    AdEvent(interEventKey, "interstitialimg", LanvotecApplication.EventValue.CLICK, utils);
                }

            }
        });


    }

    public void LoadIntersVideo()
    {
        // load interstitial
        isIntersLoading = true;
        videoInter.load();
    }
    public void SetIntersVideoOtherPrice(double price) {
        Log.d(TAG, "SetIntersVideoOtherPrice: " + price );
        intersVideo_otherPrice = price;
    }
    /**
     * Setting isIntersLoading before posting the load to the UI thread stops repeated polls from
     * queuing duplicate loads.
     */
    public boolean InterstitialIsReady()
    {
        if (videoInter != null) {
            boolean isAymReady = videoInter.isReady();
            if (!isAymReady && !isIntersLoading) {
                isIntersLoading = true;

                ThreadUtils.runInUIThread(new Runnable() {
                    @Override
                    public void run() {
                        LoadIntersVideo();
                    }
                });

            }
            if (isAymReady) {
                // Once the player is ready, readiness is worked out again. It is true only if
                // intfail is positive and the global intersFail count has reached it. For example,
                // intfail 3 with intersFail 3 gives true, and intersFail 2 gives false. The next
                // check can also set it true when the intsucc count is met, IronSource has nothing
                // ready and MAX reports ready.
                isAymReady = entryData != null && entryData.intfail > 0 && LanvotecApplication.intersFail >= entryData.intfail;
                if (entryData != null && entryData.intsucc > 0 && LanvotecApplication.intersSucc >= entryData.intsucc && !IronSource.isInterstitialReady() && LanvotecApplication.max != null) {
                    if (LanvotecApplication.max.InterstitialIsReady(false)) {
                        isAymReady = true;
                    }
                }
            }

            if (ignoreOtherNetwork)
                return isAymReady;

            // If IronSource has an interstitial ready, this returns false so that one shows first.
            if (isAymReady && !IronSource.isInterstitialReady()) {
                Log.d(TAG, "IS inters not ready");
                return true;
            } else if (isAymReady && IronSource.isInterstitialReady()) {
                Log.d(TAG, "IS inters first");
                return false;
            } else if (isAymReady) {
                return true;
            } else {
                Log.d(TAG, "Aym inters not ready");
            }
        }

        return false;
    }

    public void ShowInterstitialVideo(String eventKey)
    {
        interEventKey = eventKey;
        if (InterstitialIsReady()) {
            // Clears the competing price so each show needs a new SetIntersVideoOtherPrice call.
            intersVideo_otherPrice = 0;
            videoInter.show();
        }
    }
    /**
     * Needs Init to have created videoInter first.
     */
    public void RemoveVideo(String packageName) {
        videoInter.RemoveVideo(packageName);
    }
    public void ShowMediationDebugger()
    {
    }



    // Reward Video
    private MaxRewardedAd mRewardVideoAd;
    private boolean isRewardLoading = false;
    private double rewardVideo_amount = 0;
    private double rewardVideo_otherPrice = 0;
    private String lastRewardVideoLoss = "";

    public void InitRewardVideo(Activity activity) {

        if (!isInitSuccess) {
            Log.e(TAG, "InitRewardVideo fail : sdk is not init.");
            return;
        }

        if (activity == null) {
            activity = OkApplication.getCurrentActivity();
        }

        if (mRewardVideoAd != null)
            return;
    }


    public void SetRewardVideoOtherPrice(double price) {
        Log.d(TAG, "SetRewardVideoOtherPrice: " + price );
        rewardVideo_otherPrice = price;
    }
    public boolean RewardIsReady()
    {
        // Returns false until mRewardVideoAd has been assigned.
        if (mRewardVideoAd != null) {

            boolean isMaxReady = mRewardVideoAd.isReady();
            // Starts a load when nothing is ready; isRewardLoading is not cleared in this class,
            // so only the first call here loads.
            if (!isMaxReady && !isRewardLoading) {
                isRewardLoading = true;
                mRewardVideoAd.loadAd();
            }

            // With IronSource available but no price set through SetRewardVideoOtherPrice, MAX
            // never wins.
            if (IronSource.isRewardedVideoAvailable() && rewardVideo_otherPrice == 0) {
                Log.d(TAG, "IS not price");
                return false;
            }
            if (isMaxReady && !IronSource.isRewardedVideoAvailable()) {
                Log.d(TAG, "IS rew not ready");
                return true;
            } else if (isMaxReady && IronSource.isRewardedVideoAvailable()) {
                // Example: amount 0.5 against other 0.4 gives true; 0.3 against 0.4 gives false
                // and logs MAX_0.3_0.4.
                if (rewardVideo_amount > rewardVideo_otherPrice) {
                    return true;

                } else {
                    String lossstring = "MAX_" + rewardVideo_amount + "_" + rewardVideo_otherPrice;
                    Log.d(TAG, "RewBidingLoss: " + lossstring);

                    // Sends the loss event only when the price pair differs from the last one
                    // reported, so repeated polls do not flood events.
                    if (!lastRewardVideoLoss.equals(lossstring))
                    {
                        lastRewardVideoLoss = lossstring;
                        LanvotecApplication.CustomEvent("RewBidingLoss", lossstring);
                    }
                    return false;
                }
            } else if (isMaxReady) {
                return true;
            } else {
                Log.d(TAG, "MAX rew not ready");
            }
        }

        return false;
    }

    public void ShowRewardVideo()
    {
        if (RewardIsReady()) {
            Log.d(TAG, "RewBidingWinMAX_" + rewardVideo_amount + "_" + rewardVideo_otherPrice);
            LanvotecApplication.CustomEvent("RewBidingWin", "MAX_" + rewardVideo_amount + "_" + rewardVideo_otherPrice);

            // Cleared after a win, so the next comparison needs a fresh price.
            rewardVideo_otherPrice = 0;
            mRewardVideoAd.showAd();
        }
    }


}
