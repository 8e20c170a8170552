package com.tapsdk.tapad.group.ads;

/** Text of a bidding notice as the adapters take it: never null. */
public final class NoticeEncoder {
    private NoticeEncoder() {
    }

    public static String encodeReason(String lossReason) {
        return lossReason == null ? "" : lossReason;
    }

    public static String encodeBidder(String bidderName) {
        return bidderName == null ? "" : bidderName;
    }
}
