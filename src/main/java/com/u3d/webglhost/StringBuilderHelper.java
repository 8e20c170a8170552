package com.u3d.webglhost;

public final class StringBuilderHelper {
    /**
     * A builder that starts with str.
     */
    public static StringBuilder create(String str) {
        return new StringBuilder().append(str);
    }

    public static StringBuilder newBuilder(String str) {
        return create(str);
    }
}
