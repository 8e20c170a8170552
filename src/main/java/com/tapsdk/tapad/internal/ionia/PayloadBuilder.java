package com.tapsdk.tapad.internal.ionia;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a packet for the security module from ints, longs and strings, in call order.
 * Format not in the first commit: reports unavailable. Only the int and long layout is told
 * (queryMarker's note); how a string is laid out is not, so build() throws the
 * PayloadFormatException that the callers already catch.
 */
public final class PayloadBuilder {
    private final List<Object> values = new ArrayList<>();

    public PayloadBuilder addInt(int value) {
        values.add(value);
        return this;
    }

    public PayloadBuilder addLong(long value) {
        values.add(value);
        return this;
    }

    public PayloadBuilder addString(String value) {
        values.add(value);
        return this;
    }

    public byte[] build() {
        throw new PayloadFormatException("payload format not in the first commit: unavailable");
    }
}
