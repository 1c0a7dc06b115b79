// Stand-in for the loading and showing that the AppLovin MAX SDK's full-screen ads share. No ad
// service runs: an ad loads from the settings below, which a test or the example sets.
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;

public abstract class MaxFullscreenAd {
    /** Off: every load fails with NO_FILL. */
    public static boolean fill = true;
    /** On: every show fails with DISPLAY_FAILED. */
    public static boolean displayFails = false;
    /** On: the user clicks each ad that is shown. */
    public static boolean userClicks = false;
    public static double revenue = 0.01;

    public static final int NO_FILL = 204;
    public static final int DISPLAY_FAILED = -4205;

    private final String adUnitId;
    private final MaxAdFormat format;
    private MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd ad;

    MaxFullscreenAd(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    /**
     * No ad request is made: the fill switch alone decides the answer. Posting it to the main
     * looper still makes it arrive after loadAd returns, as the SDK's answer does.
     */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (fill) {
                ad = new MaxAd(adUnitId, format, revenue);
                listener.onAdLoaded(ad);
            } else {
                listener.onAdLoadFailed(adUnitId, new MaxError(NO_FILL));
            }
        });
    }

    public boolean isReady() {
        return ad != null;
    }

    /**
     * Every callback runs in order within this one call. The SDK instead calls onAdHidden later,
     * when the user closes the ad.
     */
    public void showAd() {
        MaxAd shown = ad;
        if (shown == null) {
            return;
        }
        ad = null;
        if (displayFails) {
            listener.onAdDisplayFailed(shown, new MaxError(DISPLAY_FAILED));
            return;
        }
        listener.onAdDisplayed(shown);
        revenueListener.onAdRevenuePaid(shown);
        if (userClicks) {
            listener.onAdClicked(shown);
        }
        played(shown, listener);
        listener.onAdHidden(shown);
    }

    /** What happens while the shown ad plays, before it is hidden. */
    void played(MaxAd shown, MaxAdListener listener) {
    }
}
