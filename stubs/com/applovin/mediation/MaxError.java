// Stand-in for the AppLovin MAX SDK's error.
package com.applovin.mediation;

/**
 * Holds only a code, while the SDK's error also gives a message through getMessage.
 */
public class MaxError {
    private final int code;

    public MaxError(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
