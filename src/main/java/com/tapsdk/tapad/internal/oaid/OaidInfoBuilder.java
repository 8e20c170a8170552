package com.tapsdk.tapad.internal.oaid;

/** The outcome code of an MSA OAID step while it is worked out (0 success). */
public final class OaidInfoBuilder {
    public int code;
}
