/*
 * Serves inline image bytes and media redirects for one Mounter by passing each request,
 * unchanged, to the matching Mounter static method.
 */
package com.melritec.nsh;

public final class MounterResolver implements Images.Inline, Images.Redirects {
    public final Mounter mounter;

    public MounterResolver(Mounter mounter) {
        this.mounter = mounter;
    }

    @Override
    public byte[] bytes(String src) {
        return Mounter.imageBytesOf(this.mounter, src);
    }

    @Override
    public String next(String current, String location) {
        return Mounter.mediaRedirect(this.mounter, current, location);
    }
}
