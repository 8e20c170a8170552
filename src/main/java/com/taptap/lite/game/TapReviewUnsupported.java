/*
 * Unsupported bridge whose error messages name the feature "review".
 */
package com.taptap.lite.game;

public final class TapReviewUnsupported extends UnsupportedBridge {
    public TapReviewUnsupported() {
        super("review");
    }
}
