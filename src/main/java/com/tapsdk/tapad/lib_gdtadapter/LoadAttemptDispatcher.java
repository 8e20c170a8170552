/*
 * Runnable that, when run, makes one of two static calls chosen by kind, passing along the attempt
 * and payload it was built with. Kind 0 goes to TapGDTExpressFeedLoadListener.removeSession, and
 * every other value goes to LoadAttempt.applyParams.
 */
package com.tapsdk.tapad.lib_gdtadapter;

import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.constants.LoadAdParams;

public final class LoadAttemptDispatcher implements Runnable {
    public final int kind;
    public final Object attempt;
    public final Object payload;

    public LoadAttemptDispatcher(int kind, Object attempt, Object payload) {
        this.kind = kind;
        this.attempt = attempt;
        this.payload = payload;
    }

    @Override
    public final void run() {
        // The casts are unchecked, so attempt and payload must match the kind or run throws
        // ClassCastException.
        switch (kind) {
            case 0:
                TapGDTExpressFeedLoadListener.removeSession(
                        (TapGDTExpressFeedLoadListener) attempt,
                        (NativeExpressADView) payload);
                return;
            default:
                TapGDTNativeFeedAdLoader.LoadAttempt.applyParams(
                        (TapGDTNativeFeedAdLoader.LoadAttempt) attempt,
                        (LoadAdParams) payload);
        }
    }
}
