/*
 * Holds the outcome of a shortcut query, made up of a result code and three flags plus an
 * isSupported flag, and converts it to and from JSON through one shared Gson instance.
 * Companion.fromString parses a JSON string and falls back to a default instance on any exception,
 * while toString writes the current fields back out as JSON. The defaults come from the masked
 * constructor: UNKNOWN_ERROR, hasWidget, isPinned and isAdded false, and isSupported true.
 */
package com.taptap.instantgame.capability.dependency.bean;

import android.util.Log;

import com.google.gson.Gson;

import unnamed.ApiMarker;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

@ApiMarker
public final class ShortcutStatus {
    public static final Companion Companion = new Companion((DefaultConstructorMarker) null);
    /**
     * Shared by toString and Companion.fromString, so both directions use the same field mapping.
     */
    private static final Gson json = new Gson();
    private final boolean hasWidget;
    private final boolean isAdded;
    private final boolean isPinned;
    private final boolean isSupported;
    private final ShortcutStatusResultCode resultCode;

    /**
     * Mask 31 is 1+2+4+8+16, which sets every bit, so all five arguments take their defaults:
     * UNKNOWN_ERROR, false, false, false and true.
     */
    public ShortcutStatus() {
        this((ShortcutStatusResultCode) null, false, false, false, false, 31, (DefaultConstructorMarker) null);
    }

    public final boolean getHasWidget() {
        return this.hasWidget;
    }

    public final ShortcutStatusResultCode getResultCode() {
        return this.resultCode;
    }

    public final boolean isAdded() {
        return this.isAdded;
    }

    public final boolean isPinned() {
        return this.isPinned;
    }

    public final boolean isSupported() {
        return this.isSupported;
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }

        public final Gson getJson() {
            return ShortcutStatus.json;
        }

        public final ShortcutStatus fromString(String resultStr) {
            Intrinsics.checkNotNullParameter(resultStr, "resultStr");
            // Built before the try so the catch block has a value to return.
            ShortcutStatus defValue = new ShortcutStatus((ShortcutStatusResultCode) null, false, false, false, false, 31, (DefaultConstructorMarker) null);
            try {
                // The class has a no-argument constructor, so Gson starts from the default values
                // and overwrites only the fields present in the JSON. If fromJson yields null, the
                // null check below throws inside the try, and that exception also leads to the
                // default being returned.
                Object fromJson = getJson().fromJson(resultStr, ShortcutStatus.class);
                Intrinsics.checkNotNullExpressionValue(fromJson, "fromJson(...)");
                return (ShortcutStatus) fromJson;
            } catch (Exception e) {
                // Only a fixed message is logged; the exception and the input text are not
                // recorded.
                Log.i("ShortcutStatus", "parse json error");
                return defValue;
            }
        }
    }

    @Override
    public String toString() {
        String jsonText = json.toJson(this);
        Intrinsics.checkNotNullExpressionValue(jsonText, "toJson(...)");
        return jsonText;
    }

    public ShortcutStatus(ShortcutStatusResultCode resultCode, boolean hasWidget, boolean isPinned, boolean isAdded, boolean isSupported) {
        // A null resultCode throws here, so every instance holds a non-null code.
        Intrinsics.checkNotNullParameter(resultCode, "resultCode");
        this.resultCode = resultCode;
        this.hasWidget = hasWidget;
        this.isPinned = isPinned;
        this.isAdded = isAdded;
        this.isSupported = isSupported;
    }

    // Bits of mask mark the arguments that take their default values.
    public ShortcutStatus(ShortcutStatusResultCode resultCode, boolean hasWidget, boolean isPinned, boolean isAdded, boolean isSupported, int mask, DefaultConstructorMarker marker) {
        // Bits 1, 2, 4, 8 and 16 match resultCode, hasWidget, isPinned, isAdded and isSupported in
        // that order. For example, mask 9 sets resultCode to UNKNOWN_ERROR and isAdded to false
        // and keeps the other three arguments. The marker argument is never read.
        this((mask & 1) != 0 ? ShortcutStatusResultCode.UNKNOWN_ERROR : resultCode, (mask & 2) != 0 ? false : hasWidget, (mask & 4) != 0 ? false : isPinned, (mask & 8) != 0 ? false : isAdded, (mask & 16) != 0 ? true : isSupported);
    }
}
