package com.u3d.webglhost;

public final class StringBuilderHelper {
    /**
     * A builder that starts with text.
     */
    public static StringBuilder create(String text) {
        return new StringBuilder().append(text);
    }

    public static StringBuilder newBuilder(String text) {
        return create(text);
    }
}
