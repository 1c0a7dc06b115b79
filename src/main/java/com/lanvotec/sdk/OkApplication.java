/*
 * Keeps static handles to the running Application and to the activity most recently created or
 * resumed, so static SDK code can reach an Activity without one being passed in. Both stay null
 * until this class is the app's Application and its onCreate has run. The activity handle is
 * cleared only when that same activity is destroyed.
 */
package com.lanvotec.sdk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class OkApplication extends Application {

    private static OkApplication instance = null;
    private static Activity currentActivity = null;

    public static OkApplication get() {
        return instance;
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Tracked from creation on, so that an app may call Init from its activity's onCreate.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                currentActivity = activity;
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Setting it again on resume makes an earlier activity current once more when the
                // user comes back to it.
                currentActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Only the tracked activity clears the handle; destroying some other activity in
                // the background leaves the current one in place.
                if (currentActivity == activity)
                    currentActivity = null;
            }
        });
    }
}
