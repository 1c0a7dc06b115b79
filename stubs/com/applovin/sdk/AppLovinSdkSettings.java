// Stand-in for the AppLovin MAX SDK's settings: the stand-in neither logs verbosely nor plays
// sound, so what the adapters set changes nothing.
package com.applovin.sdk;

public class AppLovinSdkSettings {
    public void setVerboseLogging(boolean verboseLogging) {
    }

    public void setMuted(boolean muted) {
    }
}
