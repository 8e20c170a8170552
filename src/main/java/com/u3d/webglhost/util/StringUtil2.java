package com.u3d.webglhost.util;

public final class StringUtil2 {
    private StringUtil2() {
    }

    /**
     * True for null, empty or whitespace only.
     */
    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
