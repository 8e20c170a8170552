package com.tapsdk.tapad.group;

import com.tapsdk.tapad.exceptions.ClientException;
import com.tapsdk.tapad.internal.AdFailureCallback;

import java.util.List;

/**
 * Hands a native feed round's loaded ads (each a NativeFeedAdImpl), or its error, to the caller's
 * listener.
 */
public final class NativeFeedDelivery implements AdFailureCallback {
    public final DirichletAdNative.NativeFeedAdListener listener;

    public NativeFeedDelivery(DirichletAdNative.NativeFeedAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(List results) {
        listener.onNativeFeedAdLoad(results);
    }

    @Override
    public void onFailure(ClientException error) {
        DirichletAdNativeImpl.notifyError(listener, error);
    }
}
