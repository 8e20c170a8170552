package com.tapsdk.tapad;

/**
 * One thing the player did that the publisher reports to the ad network (its type, when, an
 * amount such as a payment, and whether it was a win).
 */
public final class UserAction {
    public final int actionType;
    public final long actionTime;
    public final long amount;
    public final boolean winStatus;

    public UserAction(int actionType, long actionTime, long amount, boolean winStatus) {
        this.actionType = actionType;
        this.actionTime = actionTime;
        this.amount = amount;
        this.winStatus = winStatus;
    }
}
