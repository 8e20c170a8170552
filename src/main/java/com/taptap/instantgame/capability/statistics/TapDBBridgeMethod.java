/*
 * Lists the method names the statistics bridge accepts from script calls and maps each incoming
 * name back to its constant. The entries list is built once in the static block, and fromWireValue
 * searches it for an exact match.
 */
package com.taptap.instantgame.capability.statistics;

import kotlin.enums.EnumEntriesKt;
import java.util.Iterator;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.enums.EnumEntries;
import kotlin.jvm.internal.Intrinsics;

public enum TapDBBridgeMethod {
    /**
     * Each wire value is the exact text a caller must send. Matching is case-sensitive, so
     * "setuserid" matches nothing.
     */
    INITIALIZE("initialize"),
    SET_USER("setUser"),
    SET_USER_ID("setUserID"),
    LOG_EVENT("logEvent"),
    LOG_PURCHASED_EVENT("logPurchasedEvent");
    
    private static final EnumEntries ENTRIES;
    public static final Companion Companion;
    private final String wireValue;

    public static EnumEntries getEntries() {
        return ENTRIES;
    }

    private TapDBBridgeMethod(String wireValue) {
        this.wireValue = wireValue;
    }

    public final String getWireValue() {
        return this.wireValue;
    }

    static {
        // ENTRIES is assigned before Companion, so it is already set when fromWireValue reads it.
        ENTRIES = EnumEntriesKt.enumEntries(values());
        Companion = new Companion(null);
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }

        /**
         * Scans the entries in declaration order and returns the first one whose wire value equals
         * the input, or null if none does. For example, "setUserID" gives SET_USER_ID and "track"
         * gives null.
         */
        public final TapDBBridgeMethod fromWireValue(String value) {
            Intrinsics.checkNotNullParameter(value, "value");
            Iterator it = TapDBBridgeMethod.getEntries().iterator();
            Object found;
            while (true) {
                if (!it.hasNext()) {
                    found = null;
                    break;
                }
                Object element = it.next();
                if (Intrinsics.areEqual(((TapDBBridgeMethod) element).getWireValue(), value)) {
                    found = element;
                    break;
                }
            }
            return (TapDBBridgeMethod) found;
        }

        private Companion() {
        }
    }
}
