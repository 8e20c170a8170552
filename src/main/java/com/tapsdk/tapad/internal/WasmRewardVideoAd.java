package com.tapsdk.tapad.internal;

import com.tapsdk.tapad.TapRewardVideoAd;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The rewarded ad the publisher holds. It points at the controller that runs it now; a change-ad
 * handover points it at the new controller.
 */
public final class WasmRewardVideoAd implements TapRewardVideoAd {
    public final AtomicBoolean destroyed = new AtomicBoolean(false);
    public final AtomicReference<RewardAdController> controller = new AtomicReference<>();

    public WasmRewardVideoAd(RewardAdController controller) {
        this.controller.set(controller);
        controller.rewardAd = this;
    }

    /** Releases the controller it points at; later handovers find it destroyed. */
    public void destroy() {
        if (!destroyed.compareAndSet(false, true)) {
            return;
        }
        RewardAdController current = controller.getAndSet(null);
        if (current != null) {
            current.release();
        }
    }
}
