/*
 * Holds the two trigger-type labels, "playtime" and "session", as shared string constants; the
 * private constructor leaves INSTANCE as the only instance.
 */
package com.taptap.instantgame.capability.review.data;

public final class ReviewConstants {
    public static final ReviewConstants INSTANCE = new ReviewConstants();
    public static final String TRIGGER_TYPE_PLAYTIME = "playtime";
    public static final String TRIGGER_TYPE_SESSION = "session";

    private ReviewConstants() {
    }
}
