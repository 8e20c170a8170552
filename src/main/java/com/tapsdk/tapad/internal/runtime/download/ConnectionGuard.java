package com.tapsdk.tapad.internal.runtime.download;

import java.net.HttpURLConnection;

/**
 * Asked before each connection is opened, so a cancelled or aborted task opens no new one.
 */
public interface ConnectionGuard {
    boolean canContinue(HttpURLConnection connection);
}
