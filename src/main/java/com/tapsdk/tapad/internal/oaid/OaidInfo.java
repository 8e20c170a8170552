package com.tapsdk.tapad.internal.oaid;

/**
 * The outcome of an MSA OAID step: 0 success; 1002 bad certificate, 1004 init interrupted, 2001
 * init refused, 2002 SDK call failed, 2003 timeout, 2004 fetch interrupted, others the SDK's.
 */
public final class OaidInfo {
    public final int code;

    public OaidInfo(OaidInfoBuilder builder) {
        this.code = builder.code;
    }

    public boolean isSuccess() {
        return code == 0;
    }
}
