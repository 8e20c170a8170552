package com.tapsdk.tapad.internal.util;

import com.tapsdk.tapad.internal.oaid.OaidInfo;

/** An MSA OAID fetch's outcome with the OAID it got. */
public final class OaidPair {
    public final OaidInfo first;
    public final Object second;

    public OaidPair(OaidInfo first, Object second) {
        this.first = first;
        this.second = second;
    }
}
