/*
 * Wraps the AppLovin MAX SDK to load, rank and show interstitial and rewarded ads for the app's ad
 * layer, and reports each ad event through LanvotecApplication. Init starts the SDK, and its
 * completion callback creates both ad objects, which then load at once and reload after each
 * close. Before a show, the readiness checks compare the revenue of the loaded MAX ad with a price
 * for IronSource's ad, pushed in through the two price setters, and MAX shows only when it wins.
 * Shared fields track load state, prices, the event key of the last show call and the last loss
 * reported.
 */
package com.lanvotec.sdk.adapter;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkSettings;
import com.lanvotec.sdk.LanvotecApplication;
import com.lanvotec.sdk.LanvotecConfig;
import com.lanvotec.sdk.OkApplication;
import com.ironsource.mediationsdk.IronSource;

import java.util.concurrent.TimeUnit;

public class AdapterMAX {

    public static String TAG="AdapterMAX";
    /**
     * Set on the first accepted Init call and never cleared, so later calls return early while
     * startup is pending and after it ends.
     */
    public boolean isIniting = false;
    /**
     * Set only by the SDK callback; both ad init methods refuse to run until it is true.
     */
    public boolean isInitSuccess = false;
    private AppLovinSdk max;
    /**
     * The config passed to Init; it supplies the SDK key and the two ad unit ids.
     */
    private LanvotecConfig entryData = null;
    /**
     * These three hold the last impression paid for each format, as filled by the revenue
     * listeners below.
     */
    private MaxAd impData_reward = null;
    private MaxAd impData_inters = null;
    private MaxAd impData_banner = null;

    /**
     * True from each loadAd call until onAdLoaded, so the readiness poll does not start a second
     * load while one is pending.
     */
    private boolean isIntersLoading = false;
    /**
     * Revenue that MAX reports for the loaded interstitial; it is the MAX side of the price
     * comparison.
     */
    private double intersVideo_amount = 0;
    /**
     * Price pushed in for the competing IronSource ad; zero means no price is known yet, and each
     * MAX show resets it to zero.
     */
    private double intersVideo_otherPrice = 0;
    /**
     * Last loss string sent as an event, so repeated polls with the same prices report the loss
     * only once.
     */
    private String lastLoss = "";
    /**
     * Key passed to the last show call; every interstitial event callback labels its event with
     * it.
     */
    private String interEventKey = "";

    private MaxInterstitialAd mInterstitialAd;

    private boolean isRewardLoading = false;
    private double rewardVideo_amount = 0;
    private double rewardVideo_otherPrice = 0;
    private String lastRewardVideoLoss = "";
    private MaxRewardedAd mRewardVideoAd;
    private String rewardEventKey = "";

    /**
     * Returns without doing anything when the SDK key is empty, startup is already running or
     * done, or no activity is current, so a caller may retry later.
     */
    public void Init(LanvotecConfig config) {
        if (TextUtils.isEmpty(config.applovin_sdk_key)){
            return;
        }
        if (this.isIniting){
            return;
        }
        if (this.isInitSuccess){
            return;
        }
        Activity cur_act = OkApplication.getCurrentActivity();
        if (cur_act==null)
            return;

        this.isIniting = true;
        entryData = config;
        AppLovinSdkSettings settings = new AppLovinSdkSettings();
        // The SDK is bound to the current activity, which is also passed to both ad objects once
        // startup is done.
        this.max = AppLovinSdk.getInstance( entryData.applovin_sdk_key, settings, cur_act );
        this.max.getSettings().setVerboseLogging( true );
        this.max.getSettings().setMuted(true);

        this.max.setMediationProvider( "max" );
        // Startup finishes asynchronously, and both ad types are built only in this callback,
        // after isInitSuccess is set, because their init methods return early without it.
        this.max.initializeSdk( new AppLovinSdk.SdkInitializationListener(){
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                isInitSuccess = true;
                InitInterstitialVideo(cur_act);
                InitRewardVideo(cur_act);
                Log.d(TAG,"onInitSuccess");
            }
        });
    }

    /**
     * Shorthand that sends the event with an empty ext field.
     */
    private void AdEvent(String name,String adType,LanvotecApplication.EventValue value, Object impData) {
        AdEvent(name,adType,value,impData,"");
    }
    /**
     * Builds a query-style label and sends it with EventActive; with impression data it fills
     * srcnetwork, am and zone, otherwise those stay empty.
     */
    private void AdEvent(String name,String adType,LanvotecApplication.EventValue value, Object impData, String ext) {
        if (ext==null){
            ext="";
        }
        if (impData!=null){
            MaxAd maxData = (MaxAd) impData;
            String cn = maxData.getNetworkName();
            String am = String.valueOf(maxData.getRevenue());
            // Only an ENTER event for a non-banner ad is also sent as revenue, so clicks, closes
            // and failures do not add to revenue.
            if (value== LanvotecApplication.EventValue.ENTER&&!adType.equals("banner")){
                LanvotecApplication.RevenueEvent(null, maxData.getRevenue(), null,null);
            }
            // Example: name "level_end", an interstitial ENTER from a network with revenue 0.01
            // gives
            // "type=AD&name=level_end&adt=interstitial&value=ENTER&cn=&srcnetwork=...&am=0.01&zone=interstitial&ext=".
            String label = "type="+ LanvotecApplication.EventType.AD.name() +"&name="+name+"&adt="+adType+"&value="+value.name()+"&cn=&srcnetwork="+cn+"&am="+am+"&zone="+adType+"&ext="+ext;
            LanvotecApplication.EventActive(label);
        }else{
            // Used for load failures, which have no ad object; the error code arrives in ext.
            String label = "type="+ LanvotecApplication.EventType.AD.name() +"&name="+name+"&adt="+adType+"&value="+value.name()+"&cn=&srcnetwork=&am=&zone=&ext="+ext;
            LanvotecApplication.EventActive(label);
        }
    }

    //start --------------------------------------- interstitial ---------------------------------
    public void InitInterstitialVideo(final Activity act) {
        // Needs a finished SDK startup and builds the interstitial only once; later calls leave
        // the existing object alone.
        if (!this.isInitSuccess){
            Log.e(TAG,"InitInterstitialVideo fail : sdk is not init.");
            return;
        }
        Activity show_act = act;
        if (show_act==null){
            show_act = OkApplication.getCurrentActivity();
        }
        if (this.mInterstitialAd!=null){
            return;
        }
        // Uses the interstitial ad unit id from the config saved by Init.
        this.mInterstitialAd = new MaxInterstitialAd( entryData.applovin_int, this.max, show_act);
        // The revenue callback checks the format of each ad, but only an interstitial impression
        // adds its revenue to intersRev.
        this.mInterstitialAd.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd ad) {
                String adt = "";
                if (ad.getFormat() == MaxAdFormat.BANNER){
                    adt =  "banner";
                    impData_banner = ad;
                }
                if (ad.getFormat() == MaxAdFormat.REWARDED){
                    adt = "rewarded_video";
                    impData_reward = ad;
                }
                if (ad.getFormat() == MaxAdFormat.INTERSTITIAL){
                    adt = "interstitial";
                    impData_inters = ad;
                    LanvotecApplication.intersRev += ad.getRevenue();
                }
                LanvotecApplication.impDataStr = ad.toString();
                // Each paid impression is sent as an ENTER event, which AdEvent also forwards as
                // revenue.
                AdEvent(interEventKey,adt, LanvotecApplication.EventValue.ENTER,ad);
            }
        });

        this.mInterstitialAd.setListener(new MaxAdListener() {
            // Counts consecutive load failures; a successful load resets it to zero.
            private int retryAttempt = 0;

            @Override
            public void onAdLoaded(MaxAd ad) {
                Log.d(TAG,"onInterstitialAdLoaded Network: "+ad.getNetworkName());
                retryAttempt = 0;
                isIntersLoading = false;
                // Stores the loaded ad's revenue, which InterstitialIsReady compares with the
                // IronSource price.
                intersVideo_amount = ad.getRevenue();
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                Log.d(TAG,"onInterstitialAdDisplayed Network: "+ad.getNetworkName());
                LanvotecApplication.isIntersShown = true;
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                Log.d(TAG,"onInterstitialAdClicked Network: "+ad.getNetworkName());
                AdEvent(interEventKey,"interstitial", LanvotecApplication.EventValue.CLICK,ad);
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                Log.d(TAG,"onInterstitialAdClosed Network: "+ad.getNetworkName());
                AdEvent(interEventKey,"interstitial", LanvotecApplication.EventValue.PASS, ad);
                // Starts the next load right after a close, so an ad can be ready for the next
                // show.
                isIntersLoading = true;
                mInterstitialAd.loadAd();
                // Only onClosed sits under the null check; the listener is cleared on every close,
                // so each caller gets one callback.
                if (LanvotecApplication.mInterstitialListener!=null)
                    LanvotecApplication.mInterstitialListener.onClosed();LanvotecApplication.mInterstitialListener = null;
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                Log.d(TAG,"onInterstitialAdFailed adUnitId: "+adUnitId+" error:" + String.valueOf(error.getCode()));
                // If an ad is already loaded, no retry is scheduled.
                if (mInterstitialAd.isReady()) {
                    // The ad is ready to be shown. just wait for callback!
                    return;
                }

                retryAttempt++;
                // The LOADFAIL event is sent only on the third failure in a row, not on every
                // failure.
                if (retryAttempt==3){
                    AdEvent(interEventKey,"interstitial", LanvotecApplication.EventValue.LOADFAIL, null,String.valueOf(error.getCode()));
                }
                // Backoff doubles per failure and is capped at 2^6: failures 1, 2 and 3 wait 2, 4
                // and 8 seconds, and failure 6 or later waits 64 seconds.
                long delayMillis = TimeUnit.SECONDS.toMillis( (long) Math.pow( 2, Math.min( 6, retryAttempt ) ) );
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isIntersLoading = true;
                        mInterstitialAd.loadAd();
                    }
                }, delayMillis);

            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                Log.d(TAG,"onInterstitialAdFailed Network: "+ad.getNetworkName()+" error:" + String.valueOf(error.getCode()));
                AdEvent(interEventKey,"interstitial", LanvotecApplication.EventValue.FAIL,ad,String.valueOf(error.getCode()));
                if (LanvotecApplication.mInterstitialListener!=null)
                    LanvotecApplication.mInterstitialListener.onClosed();LanvotecApplication.mInterstitialListener = null;
            }

        });
        // First load for this ad object; later loads come from close, retry or the readiness poll.
        this.isIntersLoading = true;
        this.mInterstitialAd.loadAd();
    }

    /**
     * Called with IronSource's current interstitial price; it stays until a MAX show resets it.
     */
    public void SetIntersVideoOtherPrice(double price) {
        Log.d(TAG,"SetIntersVideoOtherPrice: "+price);
        intersVideo_otherPrice = price;
    }

    /**
     * Also starts a load when MAX has nothing ready and nothing loading, so calling it often keeps
     * an ad coming.
     */
    public boolean InterstitialIsReady(boolean isTest) {
        if (this.mInterstitialAd!=null){
            boolean maxReady = this.mInterstitialAd.isReady();
            if (!maxReady&&!this.isIntersLoading){
                this.isIntersLoading = true;
                this.mInterstitialAd.loadAd();
            }

            // With isTest true IronSource counts as not ready, so only MAX readiness decides.
            boolean isReady = IronSource.isInterstitialReady();
            if (isTest)
                isReady = false;
            // An IronSource ad with no price yet blocks MAX, even when MAX is ready.
            if (isReady&&intersVideo_otherPrice==0){
                //IS准备好，但是还没获取到价格
                Log.d(TAG,"IS not price");
                return false;
            }
            if (maxReady&&!isReady) {
                //IS没准备好
                Log.d(TAG,"IS inters not ready");
                return true;
            }else if (maxReady&&isReady){
                //都准备好，判断价格
                if (intersVideo_amount>intersVideo_otherPrice){
                    return true;
                }else {
                    // MAX loses ties: with 0.01 on both sides the amount is not greater, so this
                    // returns false and reports "MAX_0.01_0.01".
                    String loss = "MAX_"+intersVideo_amount+"_"+intersVideo_otherPrice;
                    Log.d(TAG,"BidingLoss: "+loss);
                    // The loss event is sent only when the price pair differs from the last one
                    // reported.
                    if (!lastLoss.equals(loss)) {
                        lastLoss = loss;
                        LanvotecApplication.CustomEvent("BidingLoss", loss);
                    }
                    return false;
                }

            }else if (maxReady){
                return true;
            }else {
                //都没准备好
                Log.d(TAG,"MAX inters not ready");
                return false;
            }
        }
        return false;
    }

    /**
     * The key is stored before the check so that every callback of this show carries it; nothing
     * is shown when the check fails.
     */
    public void ShowInterstitialVideo(String key, boolean isTest) {
        interEventKey = key;
        if (InterstitialIsReady(isTest)){
            Log.d(TAG,"BidingWinMAX_"+intersVideo_amount+"_"+intersVideo_otherPrice);
            LanvotecApplication.CustomEvent("BidingWin","MAX_"+intersVideo_amount+"_"+intersVideo_otherPrice);
            // Clearing the IronSource price means that while IronSource stays ready, MAX cannot
            // win again until a new price is set.
            intersVideo_otherPrice = 0;
            mInterstitialAd.showAd();
        }
    }

    //end --------------------------------------- interstitial -----------------------------------



    //start --------------------------------------- rewardVideo ----------------------------------
    public void InitRewardVideo(final Activity act) {
        // Same guards as the interstitial init: SDK startup must be done, and only one rewarded ad
        // object is built.
        if (!this.isInitSuccess){
            Log.e(TAG,"InitRewardVideo fail : sdk is not init.");
            return;
        }
        Activity show_act = act;
        if (show_act==null){
            show_act = OkApplication.getCurrentActivity();
        }
        if (this.mRewardVideoAd!=null){
            return;
        }
        // The rewarded ad is fetched with getInstance for the rewarded ad unit id from the config.
        this.mRewardVideoAd = MaxRewardedAd.getInstance( entryData.applovin_rew, this.max, show_act );
        mRewardVideoAd.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd ad) {
                String adt = "";
                if (ad.getFormat() == MaxAdFormat.BANNER){
                    adt =  "banner";
                    impData_banner = ad;
                }
                if (ad.getFormat() == MaxAdFormat.REWARDED){
                    adt = "rewarded_video";
                    impData_reward = ad;
                    // Only rewarded impressions add to rewardRev in this listener.
                    LanvotecApplication.rewardRev += ad.getRevenue();
                }
                if (ad.getFormat() == MaxAdFormat.INTERSTITIAL){
                    adt = "interstitial";
                    impData_inters = ad;
                }
                LanvotecApplication.impDataStr = ad.toString();
                AdEvent(rewardEventKey,adt, LanvotecApplication.EventValue.ENTER,ad);
            }
        });
        this.mRewardVideoAd.setListener(new MaxRewardedAdListener(){
            // Failure counter for rewarded loads, used by the same backoff as interstitials.
            private int retryAttempt = 0;
            @Override
            public void onRewardedVideoStarted(MaxAd ad) {
                Log.d(TAG,"onRewardedVideoStarted Network: "+ad.getNetworkName());
            }
            @Override
            public void onRewardedVideoCompleted(MaxAd ad) {
                Log.d(TAG,"onRewardedVideoCompleted Network: "+ad.getNetworkName());
            }
            @Override
            public void onUserRewarded(MaxAd ad, MaxReward reward) {
                // Counts each grant and hands the SDK's reward amount to the waiting listener.
                LanvotecApplication.rewardCount++;
                int amount = reward.getAmount();
                Log.d(TAG,"onReward Network: "+ad.getNetworkName());
                if (LanvotecApplication.mRewardListener!=null)
                    LanvotecApplication.mRewardListener.onReward(amount);
                // The listener is cleared after one reward, so a second grant without a new
                // listener only raises the count.
                LanvotecApplication.mRewardListener = null;
            }
            @Override
            public void onAdLoaded(MaxAd ad) {
                Log.d(TAG,"onRewardedVideoAdLoaded Network: "+ad.getNetworkName());
                retryAttempt = 0;
                isRewardLoading = false;
                // Revenue of the loaded rewarded ad, the MAX side of RewardIsReady's comparison.
                rewardVideo_amount = ad.getRevenue();
            }
            @Override
            public void onAdLoadFailed(String zone, MaxError error) {
                Log.d(TAG,"onRewardedVideoAdFailed adUnitId: "+zone+" error:" + String.valueOf(error.getCode()));
                if (mRewardVideoAd.isReady()) {
                    // The ad is ready to be shown. just wait for callback!
                    return;
                }
                retryAttempt++;
                // LOADFAIL is reported once, on the third failure in a row; the delay grows 2, 4,
                // 8 seconds up to 64.
                if (retryAttempt==3){
                    AdEvent(rewardEventKey,"rewarded_video", LanvotecApplication.EventValue.LOADFAIL, null,String.valueOf(error.getCode()));
                }
                long delayMillis = TimeUnit.SECONDS.toMillis( (long) Math.pow( 2, Math.min( 6, retryAttempt ) ) );
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isRewardLoading = true;
                        mRewardVideoAd.loadAd();
                    }
                }, delayMillis);
            }
            @Override
            public void onAdDisplayed(MaxAd ad) {
                Log.d(TAG,"onRewardAdDisplayed Network: "+ad.getNetworkName());
            }
            @Override
            public void onAdHidden(MaxAd ad) {
                Log.d(TAG,"onRewardedVideoAdClosed Network: "+ad.getNetworkName());
                AdEvent(rewardEventKey,"rewarded_video", LanvotecApplication.EventValue.PASS, ad);
                // On close the reward listener is not called; that happens only in onUserRewarded.
                isRewardLoading = true;
                mRewardVideoAd.loadAd();
            }
            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                Log.d(TAG,"onRewardedVideoAdPlayFailed Network: "+ad.getNetworkName()+" error:" + String.valueOf(error.getCode()));
                AdEvent(rewardEventKey,"rewarded_video", LanvotecApplication.EventValue.FAIL,ad,String.valueOf(error.getCode()));
                // Unlike the interstitial path, a failed display here reloads and calls no listener.
                isRewardLoading = true;
                mRewardVideoAd.loadAd();
            }
            @Override
            public void onAdClicked(MaxAd ad) {
                Log.d(TAG,"onRewardedVideoAdPlayClicked Network: "+ad.getNetworkName());
                AdEvent(rewardEventKey,"rewarded_video", LanvotecApplication.EventValue.CLICK,ad);
            }
        });

        // First rewarded load; later loads come from close, display failure, retry or the
        // readiness poll.
        isRewardLoading = true;
        mRewardVideoAd.loadAd();
    }

    /**
     * Price of IronSource's rewarded ad for the comparison; a MAX show resets it to zero.
     */
    public void SetRewardVideoOtherPrice(double price) {
        Log.d(TAG,"SetRewardVideoOtherPrice: "+price);
        rewardVideo_otherPrice = price;
    }

    /**
     * Same ranking as InterstitialIsReady but with no test flag, and IronSource availability is
     * queried again for each check rather than stored.
     */
    public boolean RewardIsReady() {
        if (this.mRewardVideoAd!=null){
            boolean maxReady = this.mRewardVideoAd.isReady();
            if (!maxReady&&!this.isRewardLoading){
                this.isRewardLoading = true;
                this.mRewardVideoAd.loadAd();
            }

            // IronSource available with no price yet makes this return false whatever MAX holds.
            if (IronSource.isRewardedVideoAvailable()&&rewardVideo_otherPrice==0){
                //IS准备好，但是还没获取到价格
                Log.d(TAG,"IS not price");
                return false;
            }
            if (maxReady&&!IronSource.isRewardedVideoAvailable()) {
                //IS没准备好
                Log.d(TAG,"IS rew not ready");
                return true;
            }else if (maxReady&&IronSource.isRewardedVideoAvailable()){
                //都准备好，判断价格
                if (rewardVideo_amount>rewardVideo_otherPrice){
                    return true;
                }else {
                    // MAX loses ties here too; equal amounts give a loss string such as
                    // "MAX_0.02_0.02", sent once per distinct pair.
                    String loss = "MAX_"+rewardVideo_amount+"_"+rewardVideo_otherPrice;
                    Log.d(TAG,"RewBidingLoss: "+loss);
                    if (!lastRewardVideoLoss.equals(loss)) {
                        lastRewardVideoLoss = loss;
                        LanvotecApplication.CustomEvent("RewBidingLoss", loss);
                    }
                    return false;
                }

            }else if (maxReady){
                return true;
            }else {
                //都没准备好
                Log.d(TAG,"MAX rew not ready");
                return false;
            }
        }
        return false;
    }

    /**
     * Stores the key for the rewarded callbacks, then shows only if MAX wins the check.
     */
    public void ShowRewardVideo(String key) {
        rewardEventKey = key;
        if (RewardIsReady()){
            Log.d(TAG,"RewBidingWinMAX_"+rewardVideo_amount+"_"+rewardVideo_otherPrice);
            LanvotecApplication.CustomEvent("RewBidingWin","MAX_"+rewardVideo_amount+"_"+rewardVideo_otherPrice);
            // Reset so the next comparison needs a fresh IronSource price.
            rewardVideo_otherPrice = 0;
            mRewardVideoAd.showAd();
        }
    }

    //end --------------------------------------- rewardVideo ----------------------------------


    public void ShowMediationDebugger() {
        // Needs a prior Init that reached the SDK setup, since max is null until then.
        this.max.showMediationDebugger();
    }
}
