package com.tapsdk.tapad.internal.runtime;

import com.tapsdk.tapad.internal.shortcut.ShortcutResult;

/** Ends a shortcut pin request with the outcome the launcher or the timeout reported. */
public final class ShortcutPinCallback implements RuntimeCallback {
    public final HostAPIImpl host;
    public final PendingRequest request;

    public ShortcutPinCallback(HostAPIImpl host, PendingRequest request) {
        this.host = host;
        this.request = request;
    }

    @Override
    public void onResult(ShortcutResult result) {
        host.completeShortcutPinSession(request, result);
    }
}
