package com.tapsdk.tapad.internal;

import com.tapsdk.tapad.constants.ErrorCodeEnum;

/**
 * The load of a change-ad controller: a loaded one is presented by its owner; a failed one is
 * dropped and the failure reported to the core, once.
 */
public final class ChangeAdLoadCallback implements RewardLoadCallback {
    public final RewardAdController owner;
    public final RewardAdController next;

    public ChangeAdLoadCallback(RewardAdController owner, RewardAdController next) {
        this.owner = owner;
        this.next = next;
    }

    @Override
    public void onLoaded(RewardAdController controller) {
        owner.onChangeAdLoaded(next, controller);
    }

    @Override
    public void onFailed(Exception error) {
        if (owner.clearPendingChange(next)) {
            next.release();
            owner.sendChangeAdResult(RewardAdController.errorCode(error, ErrorCodeEnum.LOAD_FAILED.getCode()),
                    RewardAdController.errorMessage(error), false);
        }
    }
}
