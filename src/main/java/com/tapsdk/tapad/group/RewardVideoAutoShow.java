/*
 * An AdState for the auto pool: onFailure passes the pool's code and message to the listener, and
 * onReady casts the pooled ad, installs a forwarding interaction listener, then starts playback in
 * the stored activity. Show, click and reward verification go straight to the listener. Close and
 * show failure go first to shell.reportEvent with the entry's key, pool id and entry id, and reach
 * the listener only through the runnable handed to it.
 */
package com.tapsdk.tapad.group;

import android.app.Activity;

import com.tapsdk.tapad.group.ads.DirichletRewardVideoAd;

/** Waits for the pool's auto reward video and shows it; the pool takes the ad back once it closed or failed to show. */
public final class RewardVideoAutoShow implements AdState {
    public final MediationAutoPoolShell shell;
    public final Activity activity;
    public final DirichletAdNative.RewardVideoAutoAdListener listener;

    public RewardVideoAutoShow(MediationAutoPoolShell shell, Activity activity, DirichletAdNative.RewardVideoAutoAdListener l) {
        this.shell = shell;
        this.activity = activity;
        this.listener = l;
    }

    @Override
    public void onFailure(int code, String message) {
        listener.onError(code, message);
    }

    @Override
    public void onReady(Object rawAd, final PooledAd entry) {
        // The pool must hand a DirichletRewardVideoAd here; any other type throws
        // ClassCastException before anything is shown.
        DirichletRewardVideoAd ad = (DirichletRewardVideoAd) rawAd;
        final DirichletAdNative.RewardVideoAutoAdListener l = listener;
        // Installed before showRewardVideoAd, so callbacks fired during the show already reach the
        // listener.
        ad.setRewardAdInteractionListener(new DirichletRewardVideoAd.RewardAdInteractionListener() {
            @Override
            public void onAdShow() {
                l.onAdShow();
            }

            @Override
            public void onAdClick() {
                l.onAdClick();
            }

            @Override
            public void onAdClose() {
                shell.reportEvent(entry.key, entry.poolId, entry.entryId, "close", false, l::onAdClose);
            }

            @Override
            public void onAdShowError(int code, String message) {
                shell.reportEvent(entry.key, entry.poolId, entry.entryId, "show_failed", false,
                        () -> l.onAdShowError(code, message));
            }

            @Override
            public void onRewardVerify(boolean rewardVerified, int rewardAmount, String rewardName,
                    int errorCode, String errorMessage) {
                l.onRewardVerify(rewardVerified, rewardAmount, rewardName, errorCode, errorMessage);
            }
        });
        ad.showRewardVideoAd(activity);
    }
}
