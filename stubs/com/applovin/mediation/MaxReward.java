// Stand-in for the AppLovin MAX SDK's reward.
package com.applovin.mediation;

/**
 * Holds only an amount, while the SDK's reward also has a label from getLabel.
 */
public class MaxReward {
    private final int amount;

    public MaxReward(int amount) {
        this.amount = amount;
    }

    public int getAmount() {
        return amount;
    }
}
