package com.tapsdk.tapad;

/** Extra request data an ad request passes on to the requests made from it. */
public final class AdRequestExtras {
    private AdRequestExtras() {
    }

    /** A change-ad request keeps the original request's extra data (the builder carries none). */
    public static String forChangeAd(AdRequest request) {
        return request == null ? null : request.extra;
    }
}
