// Stand-in for the AppLovin MAX SDK's ad formats.
package com.applovin.mediation;

/**
 * Three formats only, where the SDK's ad format also has others such as MREC and NATIVE.
 */
public enum MaxAdFormat {
    BANNER, INTERSTITIAL, REWARDED
}
