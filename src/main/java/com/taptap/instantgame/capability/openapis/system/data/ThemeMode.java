/*
 * Defines the two accepted theme strings, "dark" and "light", as a source-only annotation, with a
 * companion object that turns an arbitrary string into one of them.
 */
package com.taptap.instantgame.capability.openapis.system.data;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import unnamed.ApiMarker;
import kotlin.jvm.internal.Intrinsics;

@ApiMarker
@Retention(RetentionPolicy.SOURCE)
public @interface ThemeMode {
    String DARK = "dark";
    String LIGHT = "light";

    Companion COMPANION = Companion.INSTANCE;

    final class Companion {
        public static final String DARK = "dark";
        public static final String LIGHT = "light";

        static final Companion INSTANCE = new Companion();

        private Companion() {
        }

        /**
         * Only an exact, case-sensitive "dark" maps to "dark". Everything else maps to "light",
         * including null, "Dark" and "". For example, fromString("DARK") returns "light".
         */
        public final String fromString(String newValue) {
            if (Intrinsics.areEqual(newValue, "dark")) {
                return "dark";
            }

            return "light";
        }
    }
}
