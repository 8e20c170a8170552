/*
 * Declares the three navigation kind strings as a source-only annotation, with a Companion that
 * mirrors them and normalizes raw input.
 */
package com.taptap.instantgame.capability.dependency.bean;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import unnamed.ApiMarker;
import kotlin.jvm.internal.Intrinsics;

@Retention(RetentionPolicy.SOURCE)
@ApiMarker
public @interface NavigateType {
    String NAVIGATE_API = "navigate";
    String NAVIGATE_API_BACK = "navigate_back";
    String NAVIGATE_INTERNAL = "navigate_internal";
    Companion COMPANION = Companion.$$INSTANCE;

    public static final class Companion {
        public static final String NAVIGATE_API = "navigate";
        public static final String NAVIGATE_API_BACK = "navigate_back";
        public static final String NAVIGATE_INTERNAL = "navigate_internal";
        static final Companion $$INSTANCE = new Companion();

        private Companion() {
        }

        @NavigateType
        public final String fromString(String value) {
            // Exact matches keep "navigate" or "navigate_back"; null, a different case or any
            // other text falls to "navigate_internal", so "Navigate" gives "navigate_internal".
            return Intrinsics.areEqual(value, "navigate") ? "navigate" : (Intrinsics.areEqual(value, "navigate_back") ? "navigate_back" : "navigate_internal");
        }
    }
}
