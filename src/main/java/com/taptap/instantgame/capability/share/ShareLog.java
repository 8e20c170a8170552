/*
 * Log channel singleton for the sharing code, tagging its entries "Share" under the "MiniGame"
 * module.
 */
package com.taptap.instantgame.capability.share;

import unnamed.LogChannel;

public final class ShareLog extends LogChannel {
    public static final ShareLog INSTANCE = new ShareLog();

    private ShareLog() {
    }

    @Override
    public String getTag() {
        return "Share";
    }

    @Override
    public String getModule() {
        return "MiniGame";
    }
}
