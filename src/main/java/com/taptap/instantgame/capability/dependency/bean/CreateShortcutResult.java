/*
 * Models the outcome of creating a shortcut as an integer-valued enum, and fromValue on the
 * Companion turns a raw integer back into a constant. Each value equals the constant's declaration
 * position, 0 through 6. fromValue falls back to UNKNOWN_ERROR for any integer it does not
 * recognise.
 */
package com.taptap.instantgame.capability.dependency.bean;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum CreateShortcutResult {
    SUCCESS(0),
    ERROR_INVALID_APP_ID(1),
    QUICK_START_ERROR_ADD_DUPLICATED(2),
    DESK_WIDGET_ERROR_NO_PERMISSION(3),
    GET_REMOTE_SERVICE_ERROR(4),
    UNKNOWN_ERROR(5),
    OS_NOT_SUPPORT(6);

    private final int value;

    /**
     * Single holder for fromValue, built with a null marker through the public constructor, which
     * only delegates to the private one.
     */
    public static final Companion Companion = new Companion(null);

    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return entries;
    }

    CreateShortcutResult(int value) {
        this.value = value;
    }

    public final int getValue() {
        return this.value;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Checks 0-4 and 6 explicitly, so 5 and every other input, such as -1 or 9, reach the
         * final return. For example, fromValue(6) gives OS_NOT_SUPPORT, while fromValue(9) gives
         * UNKNOWN_ERROR.
         */
        public final CreateShortcutResult fromValue(int i) {
            if (i == 0) {
                return CreateShortcutResult.SUCCESS;
            }
            if (i == 1) {
                return CreateShortcutResult.ERROR_INVALID_APP_ID;
            }
            if (i == 2) {
                return CreateShortcutResult.QUICK_START_ERROR_ADD_DUPLICATED;
            }
            if (i == 3) {
                return CreateShortcutResult.DESK_WIDGET_ERROR_NO_PERMISSION;
            }
            if (i == 4) {
                return CreateShortcutResult.GET_REMOTE_SERVICE_ERROR;
            }
            if (i == 6) {
                return CreateShortcutResult.OS_NOT_SUPPORT;
            }
            return CreateShortcutResult.UNKNOWN_ERROR;
        }
    }
}
