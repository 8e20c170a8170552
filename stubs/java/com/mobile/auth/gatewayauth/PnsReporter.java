package com.mobile.auth.gatewayauth;

/** Stand-in for the carrier one-click sign-in SDK's logger switch; the stand-in logs nothing. */
public final class PnsReporter {
    boolean loggerEnabled;

    PnsReporter() {
    }

    public void setLoggerEnable(boolean enabled) {
        loggerEnabled = enabled;
    }
}
