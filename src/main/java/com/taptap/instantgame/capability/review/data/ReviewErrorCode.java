/*
 * Enumerates review-flow failures, each pairing a numeric code with a short English message.
 * TapReview sends the code, and a message built from it, to the script callback.
 */
package com.taptap.instantgame.capability.review.data;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ReviewErrorCode {
    REVIEW_FLOW_ALREADY_USED(1100001, "review flow already used"),
    NETWORK_ERROR(1100002, "network error"),
    INTERNAL_ERROR(1100003, "internal error"),
    REVIEW_PERMISSION_DENIED(1100005, "permission deny"),
    REVIEW_RATING_DISABLED(1100006, "review rating disable"),
    REVIEW_ALREADY_EXISTS(1100007, "review already exists");

    /**
     * Fixed list of all constants in declaration order, returned by getEntries.
     */
    private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());

    /**
     * 错误码数值
     */
    private final int code;
    private final String message;

    public static EnumEntries getEntries() {
        return ENTRIES;
    }

    ReviewErrorCode(final int code, String message) {
        this.message = message;
        this.code = code;
    }

    public final String getMessage() {
        return message;
    }

    public final int getCode() {
        return this.code;
    }
}
