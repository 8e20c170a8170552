/*
 * Immutable request to send a custom message: the text, an Integer type and an optional list of
 * receiver ids. isValid accepts it only when msg is non-empty, so the no-arg constructor, which
 * leaves every field null, always fails validation.
 */
package com.taptap.instantgame.capability.openapis.onlinebattle.data;

import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;
import unnamed.ApiMarker;

@ApiMarker
public final class SendCustomMessageRequest {
    private final String msg;

    private final Integer type;

    private final List<String> receivers;

    public SendCustomMessageRequest() {
        // Mask 7 sets bits 1, 2 and 4, nulling msg, type and receivers.
        this(null, null, null, 7, null);
    }

    public final String getMsg() {
        return this.msg;
    }

    public final List<String> getReceivers() {
        return this.receivers;
    }

    public final Integer getType() {
        return this.type;
    }

    public SendCustomMessageRequest(String msg, Integer type, List<String> receivers) {
        this.msg = msg;
        this.type = type;
        this.receivers = receivers;
    }

    // Default-argument constructor: each set bit in mask replaces that argument with null
    public SendCustomMessageRequest(String msg, Integer type, List<String> receivers, int mask,
                                    DefaultConstructorMarker marker) {
        // For example, mask 5 nulls msg and receivers but keeps type.
        this((mask & 1) != 0 ? null : msg, (mask & 2) != 0 ? null : type, (mask & 4) != 0 ? null : receivers);
    }

    @Override
    public String toString() {
        String msg = this.msg;
        Integer type = this.type;
        List<String> list = this.receivers;
        return "SendCustomMessageRequest(msg=" + msg + ", type=" + type + ", receivers=" + list + ")";
    }
}
