/*
 * Posted by ShortcutPinner when the timeout is positive. Running it ends the token's request as an
 * unconfirmed TIMEOUT, and it does nothing once another outcome has removed the request.
 */
package com.tapsdk.tapad.internal.shortcut;

public final class ShortcutPinTimeoutTask implements Runnable {
    public final String token;
    public final String shortcutId;

    public ShortcutPinTimeoutTask(String token, String shortcutId) {
        this.token = token;
        this.shortcutId = shortcutId;
    }

    @Override
    public void run() {
        ShortcutRegistry.complete(token, new ShortcutResult(shortcutId, ShortcutStatus.TIMEOUT, PinSource.TIMEOUT,
                false, "Shortcut pin result timed out."));
    }
}
