/*
 * Starts the SDK from the activity's onCreate with fixed MAX keys and house-ad settings, then
 * shows two buttons in a vertical layout: one asks for an interstitial and logs when it closes,
 * the other asks for a rewarded video and logs whether it started and the amount paid. Without the
 * Init call both show methods find no adapter, so the interstitial closes at once and the reward
 * call returns false.
 */
package com.lanvotec.example;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lanvotec.sdk.EntryData;
import com.lanvotec.sdk.LanvotecApplication;
import com.lanvotec.sdk.LanvotecConfig;

/** Plays the app's part: starts the SDK and shows its ads from two buttons. */
public class ExampleActivity extends Activity {
    public static String TAG = "Example";
    Button interstitialButton;
    Button rewardButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LanvotecConfig config = new LanvotecConfig();
        config.applovin_sdk_key = "example-sdk-key";
        config.applovin_int = "example-interstitial";
        config.applovin_rew = "example-reward";
        // House-ad caps of 5 shows in all and 2 per video, with the close button after 3 seconds;
        // unlimit and endjump keep 0, which counts as false.
        EntryData.AymNetwork aym = new EntryData.AymNetwork();
        aym.intcap = 5;
        aym.intpcap = 2;
        aym.closesec = 3;
        aym.intfail = 2;
        aym.intsucc = 2;
        LanvotecApplication.Init(config, aym);

        interstitialButton = new Button(this);
        interstitialButton.setText("Interstitial");
        // The listener runs when the ad closes, or at once when nothing was ready.
        interstitialButton.setOnClickListener(v -> LanvotecApplication.ShowInterstitial("example_interstitial",
                () -> Log.i(TAG, "interstitial closed")));
        rewardButton = new Button(this);
        rewardButton.setText("Reward");
        // The logged boolean is false, and the listener is never called, when MAX has no reward
        // ready.
        rewardButton.setOnClickListener(v -> Log.i(TAG, "reward shown: " + LanvotecApplication.ShowRewardVideo("example_reward",
                amount -> Log.i(TAG, "rewarded " + amount))));
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(interstitialButton);
        layout.addView(rewardButton);
        setContentView(layout);
    }
}
