/*
 * Maps each region to its wire name and batch collector endpoint. fromWireValue resolves a name
 * back to a region. getEndpoint returns the built-in endpoint unless a JVM system property
 * supplies a base address, in which case the path /v2/batch is appended to that base.
 */
package com.taptap.instantgame.capability.statistics.tapdb;

import java.util.Iterator;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.enums.EnumEntries;
import kotlin.jvm.internal.Intrinsics;
import kotlin.enums.EnumEntriesKt;

public enum TapDBRegion {
    CN("CN", "https://e.tapdb.net/v2/batch"),
    GLOBAL("Global", "https://e.tapdb.ap-sg.tapapis.com/v2/batch");
    
    /** The setting that points every region's collector at another base address. */
    public static final String BASE_URL_SETTING = "lite.tapdb.base";

    public static final Companion Companion = new Companion(null);
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final String endpoint;
    private final String wireValue;

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    private TapDBRegion(String wireValue, String endpoint) {
        this.wireValue = wireValue;
        this.endpoint = endpoint;
    }

    public final String getEndpoint() {
        // A test or local run points the collector at this machine (lite.tapdb.base).
        String base = System.getProperty(BASE_URL_SETTING);
        // An empty property counts as absent. One trailing slash is stripped, so a base of "B/"
        // and a base of "B" both give "B/v2/batch".
        if (base != null && !base.isEmpty()) {
            return (base.endsWith("/") ? base.substring(0, base.length() - 1) : base) + "/v2/batch";
        }
        return this.endpoint;
    }

    public final String getWireValue() {
        return this.wireValue;
    }

    /** The companion's lookup as a static, the form the Kotlin callers use. */
    public static TapDBRegion fromWireValue(String value) {
        return Companion.fromWireValue(value);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final TapDBRegion fromWireValue(String value) {
            Intrinsics.checkNotNullParameter(value, "value");
            // Entries are searched in declaration order and matched case-sensitively, so "global"
            // matches neither region; any unknown value returns null rather than throwing.
            Iterator iterator = TapDBRegion.getEntries().iterator();
            while (true) {
                if (iterator.hasNext()) {
                    Object next = iterator.next();
                    TapDBRegion region = (TapDBRegion) next;
                    // "GLOBAL" is also accepted for the Global region.
                    if (Intrinsics.areEqual(region.wireValue, value) || (region == TapDBRegion.GLOBAL && "GLOBAL".equals(value))) {
                        return region;
                    }
                } else {
                    return null;
                }
            }
        }
    }
}
