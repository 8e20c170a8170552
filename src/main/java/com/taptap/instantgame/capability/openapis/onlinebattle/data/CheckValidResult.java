/*
 * Carries the outcome of a request parameter check: a pass or fail flag and, on failure, a reason
 * message. The isValid helpers return one of these with a null message when the check passes.
 */
package com.taptap.instantgame.capability.openapis.onlinebattle.data;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class CheckValidResult {
    private final boolean result;

    private final String message;

    public CheckValidResult(boolean result, String message) {
        this.result = result;
        this.message = message;
    }

    // Default-argument constructor: bit 2 in mask replaces message with null
    public CheckValidResult(boolean result, String message, int mask, DefaultConstructorMarker marker) {
        this(result, (mask & 2) != 0 ? null : message);
    }

    public final String getMessage() {
        return message;
    }

    public final boolean getResult() {
        return result;
    }
}
