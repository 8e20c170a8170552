/*
 * Enumerates the result codes of a shortcut query, each with an int value, and maps ints back to
 * constants through Companion.fromValue. Values 0 to 2 map to their own constants, and every other
 * int, including 3, maps to UNKNOWN_ERROR. As a result, fromValue(getValue()) returns the same
 * constant for each of the four entries.
 */
package com.taptap.instantgame.capability.dependency.bean;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ShortcutStatusResultCode {
    SUCCESS(0),
    ERROR_INVALID_APP_ID(1),
    GET_REMOTE_SERVICE_ERROR(2),
    UNKNOWN_ERROR(3);
    
    public static final Companion Companion;
    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());
    private final int value;

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }

        public final ShortcutStatusResultCode fromValue(int value) {
            if (value == 0) {
                return ShortcutStatusResultCode.SUCCESS;
            }
            if (value == 1) {
                return ShortcutStatusResultCode.ERROR_INVALID_APP_ID;
            }
            if (value == 2) {
                return ShortcutStatusResultCode.GET_REMOTE_SERVICE_ERROR;
            }
            // Any int other than 0, 1 or 2 ends here. For example, fromValue(-1) and fromValue(7)
            // both give UNKNOWN_ERROR, the same result as fromValue(3).
            return ShortcutStatusResultCode.UNKNOWN_ERROR;
        }
    }

    static {
        // Assigned in the static block, after the four constants and entries, so Companion can
        // refer to fully built constants.
        Companion = new Companion((DefaultConstructorMarker) null);
    }

    private ShortcutStatusResultCode(int value) {
        this.value = value;
    }

    public static EnumEntries getEntries() {
        return entries;
    }

    public final int getValue() {
        return this.value;
    }
}
