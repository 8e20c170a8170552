/*
 * Same three-way callback shape, but failures arrive as a TapTapException, and the default
 * onCancel delegates to DefaultImpls.onCancel, which does nothing.
 */
package com.taptap.instantgame.capability.openapis.internal.callback;

import com.taptap.instantgame.net.TapTapException;

public interface TapTapCallbackWithException<RESULT> {
    void onSuccess(RESULT result);

    void onFail(TapTapException error);

    default void onCancel() {
        DefaultImpls.onCancel(this);
    }

    public final class DefaultImpls {
        public static <RESULT> void onCancel(TapTapCallbackWithException<RESULT> callback) {
        }
    }
}
