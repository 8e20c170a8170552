/*
 * Declares the game type strings as a source-only annotation, with a Companion holding the same
 * five values. MiniGameTypeKt compares against the interface constants, so both copies must keep
 * equal text.
 */
package com.taptap.instantgame.capability.dependency.bean;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import unnamed.ApiMarker;

/**
 * 游戏类型
 */
@Retention(RetentionPolicy.SOURCE)
@ApiMarker
public @interface MiniGameType {
    String INSTANT = "instant";
    String H5 = "h5";
    String SCE = "sce";
    String UNKNOWN = "unknown";
    String GAME_TOOL = "game_tool";
    Companion COMPANION = Companion.$$INSTANCE;

    public static final class Companion {
        public static final String INSTANT = "instant";
        public static final String H5 = "h5";
        public static final String SCE = "sce";
        public static final String UNKNOWN = "unknown";
        public static final String GAME_TOOL = "game_tool";
        static final Companion $$INSTANCE = new Companion();

        private Companion() {
        }
    }
}
