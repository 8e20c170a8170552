package com.u3d.webglhost;

import unnamed.MiscUtils;

public final class StringBuilderHelper {
    /**
     * Thin static entry point that forwards to MiscUtils.newBuilderWith.
     */
    public static StringBuilder create(String str) {
        return MiscUtils.newBuilderWith(str);
    }
}
