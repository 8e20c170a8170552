/*
 * Holds two private constants, an int type code and a tag string. The class has no methods of its
 * own.
 */
package com.taptap.instantgame.capability.dependency.bean.runtime;

public final class RuntimeStartV2ResponseKt {
    private static final int MINIAPP_TYPE_GAME_TOOL = 101;
    private static final String PARCELER_TAG = "RuntimeStartV2Response";
}
