/*
 * Forwards each callback of the adapter event interface to a RewardAdWrapper, one method per
 * event, passing the same arguments. The owner field is the only state: clearing it stops all
 * later delivery, and no event is queued or replayed.
 */
package com.tapsdk.tapad.group.ads;

import android.view.View;

import com.tapsdk.tapad.group.adapter.AdapterAdEventSink;

import java.util.Map;

/**
 * The event sink a core-hosted reward session reports to: it hands each event on to its wrapper
 * until the wrapper lets go (owner null), after which late events are dropped.
 */
public final class AdEventSink implements AdapterAdEventSink {
    /**
     * Volatile, so a null written on one thread is seen by events that arrive on another.
     */
    public volatile RewardAdWrapper owner;

    public AdEventSink(RewardAdWrapper owner) {
        this.owner = owner;
    }

    @Override
    public void onShow(View view) {
        // Read once into a local, so the null check and the call use the same wrapper even if
        // owner is cleared in between; every method below follows the same pattern.
        RewardAdWrapper o = owner;
        if (o != null) o.onShow(view);
    }

    @Override
    public void onClick(View view) {
        RewardAdWrapper o = owner;
        if (o != null) o.onClick(view);
    }

    @Override
    public void onClose() {
        RewardAdWrapper o = owner;
        if (o != null) o.onClose();
    }

    @Override
    public void onSkip() {
        RewardAdWrapper o = owner;
        if (o != null) o.onSkip();
    }

    @Override
    public void onVideoComplete(long durationMillis) {
        RewardAdWrapper o = owner;
        if (o != null) o.onVideoComplete(durationMillis);
    }

    @Override
    public void onRenderFailure(View view, int code, String message) {
        RewardAdWrapper o = owner;
        if (o != null) o.onRenderFailure(view, code, message);
    }

    @Override
    public void onRewardVerify(boolean rewardVerified, int rewardAmount, String rewardName, int errorCode, String errorMessage) {
        RewardAdWrapper o = owner;
        if (o != null) o.onRewardVerify(rewardVerified, rewardAmount, rewardName, errorCode, errorMessage);
    }

    @Override
    public void onRewardVerificationObserved(Map<String, Object> summary) {
        RewardAdWrapper o = owner;
        if (o != null) o.onRewardVerificationObserved(summary);
    }
}
