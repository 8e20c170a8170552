/*
 * Declares two int error codes for runtime start on an annotation kept only at source level, so
 * the annotation is absent from compiled classes. The Companion repeats both values and is
 * reachable through COMPANION.
 */
package com.taptap.instantgame.capability.dependency.bean.runtime;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface RuntimeStartError {
    int ERROR_CODE_NO_RELEASED_VERSION = 1100016;
    int ERROR_CODE_RUNTIME_UPDATE = 1100000;
    Companion COMPANION = Companion.INSTANCE;

    public static final class Companion {
        public static final int ERROR_CODE_NO_RELEASED_VERSION = 1100016;

        public static final int ERROR_CODE_RUNTIME_UPDATE = 1100000;

        static final Companion INSTANCE = new Companion();

        private Companion() {
        }
    }
}
