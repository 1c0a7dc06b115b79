// Stand-in for the AppLovin MAX SDK, which can't be had here: it holds only the members that the
// adapters call, and its ads are the plain ones of com.applovin.mediation.ads. No ad service runs.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class AppLovinSdk {

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    private static final String TAG = "AppLovinSdk";
    private final AppLovinSdkSettings settings;

    private AppLovinSdk(AppLovinSdkSettings settings) {
        this.settings = settings;
    }

    public static AppLovinSdk getInstance(String sdkKey, AppLovinSdkSettings settings, Context context) {
        Log.d(TAG, "getInstance sdkKey: " + sdkKey);
        // Makes a new object on each call, where the SDK returns one shared instance.
        return new AppLovinSdk(settings);
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    public void setMediationProvider(String provider) {
        // Only logs the provider, and does not keep it.
        Log.d(TAG, "setMediationProvider: " + provider);
    }

    /** Answers later on the main looper, as the real initialization is asynchronous. */
    public void initializeSdk(final SdkInitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onSdkInitialized(new AppLovinSdkConfiguration()));
    }

    /** No debugger screen is rebuilt: the stand-in only logs that it was asked. */
    public void showMediationDebugger() {
        Log.d(TAG, "showMediationDebugger asked");
    }
}
