/*
 * Source-retained annotation holding the region constants CN and GLOBAL. TapTapKit.getDomainHost
 * tests regionType against 1, the GLOBAL value, to pick the global hosts. Its Companion only
 * exposes a singleton instance.
 */
package com.taptap.instantgame.net;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import unnamed.ApiMarker;

@ApiMarker
@Retention(RetentionPolicy.SOURCE)
public @interface TapTapRegion {
    public static final Companion companion = Companion.INSTANCE;
    int GLOBAL = 1;
    int CN = 0;

    final class Companion {
        static final Companion INSTANCE = new Companion();

        private Companion() {
        }
    }
}
