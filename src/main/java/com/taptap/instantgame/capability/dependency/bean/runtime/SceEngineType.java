/*
 * Names two engine type strings as constants on an annotation kept only at source level. A
 * Companion repeats the same two values and is reachable through COMPANION.
 */
package com.taptap.instantgame.capability.dependency.bean.runtime;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface SceEngineType {
    String SCE = "sce";
    String DRADABEX = "dradabex";
    Companion COMPANION = Companion.INSTANCE;

    public static final class Companion {
        public static final String SCE = "sce";

        public static final String DRADABEX = "dradabex";

        static final Companion INSTANCE = new Companion();

        private Companion() {
        }
    }
}
