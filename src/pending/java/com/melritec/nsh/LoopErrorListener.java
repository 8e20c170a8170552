/*
 * Hands every RuntimeException reported through the loop error hook to
 * VideoMedia.handlePreloadLooperError.
 */
package com.melritec.nsh;

public final class LoopErrorListener implements VideoMedia.LoopErrorHandler {
    @Override
    public final void onError(RuntimeException runtimeException) {
        VideoMedia.handlePreloadLooperError(runtimeException);
    }
}
