/*
 * Receives the gid and TDID values whenever native reports a new non-empty one.
 */
package com.taptap.sdk.themis.lite;

public interface ThemisLiteCallback {
    void gidCallback(String s);
    void tdidCallback(String s);
}
