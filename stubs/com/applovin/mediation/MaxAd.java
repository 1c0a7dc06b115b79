// Stand-in for the AppLovin MAX SDK's loaded ad: its format follows the kind of ad that loaded it.
package com.applovin.mediation;

public class MaxAd {
    private final String adUnitId;
    private final MaxAdFormat format;
    private final double revenue;

    public MaxAd(String adUnitId, MaxAdFormat format, double revenue) {
        this.adUnitId = adUnitId;
        this.format = format;
        this.revenue = revenue;
    }

    public String getNetworkName() {
        // Fixed here; the real MaxAd names whichever network served the ad.
        return "AppLovin";
    }

    public double getRevenue() {
        return revenue;
    }

    public MaxAdFormat getFormat() {
        return format;
    }

    @Override
    public String toString() {
        return "MaxAd{adUnitId=" + adUnitId + ", format=" + format + ", network=" + getNetworkName() + ", revenue=" + revenue + "}";
    }
}
