/*
 * Drives the example activity as a JUnit test under Robolectric, and main runs that test and exits
 * 0 only if it passes. The test sends log output to standard out and creates the activity. Then,
 * four times over, it presses the interstitial button, dismisses a house ad if one is showing, and
 * presses the reward button. After each step it drains the main looper, so that posted work, such
 * as delayed loads and showing the close button, gets to run.
 */
package com.lanvotec.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/** Runs the example app under Robolectric, the host here, and prints the SDK's log lines. */
@RunWith(RobolectricTestRunner.class)
public class ExampleLauncher {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(ExampleLauncher.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() {
        ShadowLog.stream = System.out;
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        // Runs the main-looper tasks already due, such as those queued while the activity started.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 4; i++) {
            activity.interstitialButton.performClick();
            closeHouseAd();
            shadowOf(Looper.getMainLooper()).idle();
            activity.rewardButton.performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    // A house ad plays until its close button shows and is pressed.
    private static void closeHouseAd() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // When MAX served the interstitial or nothing was shown, no dialog is left showing and
        // there is nothing to press.
        if (dialog == null || !dialog.isShowing())
            return;
        // Advances the clock by the 3-second closesec set in ExampleActivity, so the posted task
        // that makes the close button visible runs first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Child 0 of the content view is the FrameLayout that VideoUtils.show builds; its child 0
        // is the VideoView and its child 1 is the close button.
        ViewGroup content = dialog.findViewById(android.R.id.content);
        ((ViewGroup) content.getChildAt(0)).getChildAt(1).performClick();
    }
}
