/*
 * Immutable reward load request handed to an AdapterRewardLoader. It holds the shared
 * AdapterLoadRequest plus image size, bid floor, a self-render flag and the reward details. Unlike
 * the splash request, it exposes orientation and preload only through getCommon().
 */
package com.tapsdk.tapad.group.adapter;

public final class AdapterRewardLoadRequest {
    private final AdapterLoadRequest common;
    /**
     * Image size accepted for the creative, kept apart from the common request's accepted width
     * and height.
     */
    private final int acceptedImageWidthPx;
    private final int acceptedImageHeightPx;
    /**
     * Bid floor as an int, stored unchecked; zero or negative values pass through to the loader.
     */
    private final int bidFloor;
    private final boolean selfRendered;
    /**
     * Reward amount, name, user id and extra are carried as given; null or empty strings are not
     * checked here.
     */
    private final int rewardAmount;
    private final String rewardName;
    private final String userId;
    private final String rewardExtra;

    public AdapterRewardLoadRequest(AdapterLoadRequest common, int acceptedImageWidthPx, int acceptedImageHeightPx, int bidFloor,
                                    boolean selfRendered, int rewardAmount, String rewardName, String userId, String rewardExtra) {
        this.common = common;
        this.acceptedImageWidthPx = acceptedImageWidthPx;
        this.acceptedImageHeightPx = acceptedImageHeightPx;
        this.bidFloor = bidFloor;
        this.selfRendered = selfRendered;
        this.rewardAmount = rewardAmount;
        this.rewardName = rewardName;
        this.userId = userId;
        this.rewardExtra = rewardExtra;
    }

    public AdapterLoadRequest getCommon() {
        return common;
    }

    public int getAcceptedImageWidthPx() {
        return acceptedImageWidthPx;
    }

    public int getAcceptedImageHeightPx() {
        return acceptedImageHeightPx;
    }

    public int getBidFloor() {
        return bidFloor;
    }

    public boolean isSelfRendered() {
        return selfRendered;
    }

    public int getRewardAmount() {
        return rewardAmount;
    }

    public String getRewardName() {
        return rewardName;
    }

    public String getUserId() {
        return userId;
    }

    public String getRewardExtra() {
        return rewardExtra;
    }
}
