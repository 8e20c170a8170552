package com.tapsdk.tapad.internal.runtime;

import java.util.ArrayList;
import java.util.List;

/**
 * The download URLs of an advanced download start that are still valid, each with its expiry
 * (unix seconds, at the same index).
 */
public final class NormalizedUrls {
    /** The start gave a "urls" list (such downloads are not resumed). */
    public final boolean explicitUrls;
    /** The start gave expiries, so the negotiated timeouts apply. */
    public final boolean hasExpiry;
    public final List<String> urls = new ArrayList<>();
    public final List<Long> expiries = new ArrayList<>();

    public NormalizedUrls(boolean explicitUrls, boolean hasExpiry) {
        this.explicitUrls = explicitUrls;
        this.hasExpiry = hasExpiry;
    }
}
