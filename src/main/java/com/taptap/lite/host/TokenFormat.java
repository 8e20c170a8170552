package com.taptap.lite.host;

/** A derived id as analytics receives it: scoped to the environment it was made for. */
public final class TokenFormat {
    private TokenFormat() {
    }

    public static String format(String token, String environment) {
        return (environment == null || environment.isEmpty() ? "default" : environment) + "." + token;
    }
}
