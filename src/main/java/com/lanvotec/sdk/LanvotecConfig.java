/*
 * Carries the MAX SDK key and ad unit ids into Init; all start empty.
 */
package com.lanvotec.sdk;

public class LanvotecConfig {
    public String applovin_sdk_key = "";
    public String applovin_int = "";
    public String applovin_rew = "";
}
