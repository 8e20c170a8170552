/*
 * Immutable wrapper for one input data string to send; the no-arg constructor yields null data
 * through the mask constructor.
 */
package com.taptap.instantgame.capability.openapis.onlinebattle.data;

import unnamed.MiscUtils;
import kotlin.jvm.internal.DefaultConstructorMarker;
import unnamed.ApiMarker;

@ApiMarker
public final class SendInputRequest {
    private final String data;

    public SendInputRequest() {
        // Mask 1 has bit 1 set, so data becomes null whatever value is passed.
        this(null, 1, null);
    }

    public SendInputRequest(String data) {
        this.data = data;
    }

    // Default-argument constructor: bit 1 in mask replaces data with null
    public SendInputRequest(String data, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? null : data);
    }

    public final String getData() {
        return this.data;
    }

    @Override
    public String toString() {
        return MiscUtils.concatTriple("[data=", this.data, "]");
    }
}
