/*
 * Marks String values that must be one of three permission status constants. Because of source
 * retention it exists only for compile-time checks.
 */
package com.taptap.instantgame.capability.openapis.appAuthorizeSetting;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import unnamed.ApiMarker;

@ApiMarker
@Retention(RetentionPolicy.SOURCE)
public @interface AuthorizedResult {

    Companion Companion = AuthorizedResult.Companion.INSTANCE;

    public final static String AUTHORIZED = "authorized";
    public final static String DENIED = "denied";
    public final static String NOT_DETERMINED = "not determined";

    /**
     * Repeats the three constants so Kotlin-style callers can reach them through Companion.
     */
    final class Companion {

        static final Companion INSTANCE = new Companion();

        public static final String AUTHORIZED = "authorized";
        public static final String DENIED = "denied";
        public static final String NOT_DETERMINED = "not determined";

        private Companion() {
        }
    }
}
