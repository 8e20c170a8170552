/*
 * Fills the redirect, inline and local image roles with Images static methods, each given the
 * call's arguments unchanged; the class keeps no state.
 */
package com.melritec.nsh;

import java.io.InputStream;

public final class ImageSourceResolver implements Images.Redirects, Images.Inline, Images.Local {
    @Override
    public byte[] bytes(String str) {
        return Images.nullBytes(str);
    }

    @Override
    public String next(String str, String str2) {
        return Images.nullText(str, str2);
    }

    @Override
    public InputStream open(String str) {
        return Images.openLocal(str);
    }
}
