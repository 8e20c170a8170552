package com.tapsdk.tapad.internal.runtime;

/**
 * Checks a shortcut pin request once the launcher has had time to show its pin dialog, for
 * launchers that never report the outcome.
 */
public final class ShortcutFocusFallback implements Runnable {
    public final HostAPIImpl host;
    public final PendingRequest request;

    public ShortcutFocusFallback(HostAPIImpl host, PendingRequest request) {
        this.host = host;
        this.request = request;
    }

    @Override
    public void run() {
        host.runShortcutFocusFallback(request);
    }
}
