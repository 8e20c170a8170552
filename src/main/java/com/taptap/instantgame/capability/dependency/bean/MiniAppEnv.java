/*
 * Declares the two mini app environment strings as a source-only annotation, with a Companion that
 * mirrors them and normalizes raw input.
 */
package com.taptap.instantgame.capability.dependency.bean;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import unnamed.ApiMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * 小程序环境
 */
@Retention(RetentionPolicy.SOURCE)
@ApiMarker
public @interface MiniAppEnv {
    String DEVELOP = "develop";
    String RELEASE = "release";
    Companion COMPANION = Companion.$$INSTANCE;

    public static final class Companion {
        public static final String RELEASE = "release";
        public static final String DEVELOP = "develop";
        static final Companion $$INSTANCE = new Companion();

        private Companion() {
        }

        @MiniAppEnv
        public final String fromString(String value) {
            // Only an exact "develop" stays develop; null, "DEVELOP" or any other text becomes
            // "release", so unknown input always lands on release.
            return Intrinsics.areEqual(value, "develop") ? "develop" : "release";
        }
    }
}
