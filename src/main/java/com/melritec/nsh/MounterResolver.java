package com.melritec.nsh;

/**
 * Both lookups delegate to static Mounter helpers, with the stored mounter as the first argument.
 */
public final class MounterResolver implements Images.Inline, Images.Redirects {
    public final Mounter mounter;

    public MounterResolver(Mounter mounter) {
        this.mounter = mounter;
    }

    @Override
    public byte[] bytes(String str) {
        return Mounter.imageBytesOf(this.mounter, str);
    }

    @Override
    public String next(String str, String str2) {
        return Mounter.mediaRedirect(this.mounter, str, str2);
    }
}
