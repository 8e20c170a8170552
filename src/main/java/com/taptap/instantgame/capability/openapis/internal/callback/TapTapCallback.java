/*
 * Callback contract for an asynchronous operation: onSuccess receives the typed result, onFail
 * receives an ErrorInfo, and onCancel defaults to doing nothing.
 */
package com.taptap.instantgame.capability.openapis.internal.callback;

import com.taptap.instantgame.capability.dependency.bean.ErrorInfo;

public interface TapTapCallback<RESULT> {
    void onSuccess(RESULT result);

    void onFail(ErrorInfo error);

    default void onCancel() {
    }

    public final class DefaultImpls {
        public static <RESULT> void onCancel(TapTapCallback<RESULT> callback) {
        }
    }
}
