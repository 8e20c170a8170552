/*
 * Holds the network layer's global host settings and resolves the API host from them. A custom
 * domain pair takes priority; otherwise regionType and the isRND function choose one of four fixed
 * hosts. The fields are static and are normally set through GameEngineNetKit.init.
 */
package com.taptap.instantgame.net;

import android.annotation.SuppressLint;

import kotlin.Pair;
import unnamed.ApiMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function0;

@ApiMarker
@SuppressLint({"StaticFieldLeak"})
public final class TapTapKit {
    // The first element is the host used when isRND is false, and the second is used when it is
    // true.
    private static Pair customDomain = null;

    public static final String HOST_CN = "miniapp.taptapdada.com";
    public static final String HOST_IO = "miniapp.tap.io";

    public static final String HOST_RND_CN = "miniapp.api.xdrnd.cn";
    public static final String HOST_RND_IO = "miniapp.api.xdrnd.com";
    // Only the value 1 (TapTapRegion.GLOBAL) selects the global hosts; any other value takes the
    // CN hosts.
    private static int regionType;

    public static final TapTapKit INSTANCE = new TapTapKit();
    // This stays an always-false check until setRND replaces it.
    private static Function0 isRND = DefaultRndCheck.INSTANCE;

    private TapTapKit() {
    }

    public final Pair getCustomDomain() {
        return customDomain;
    }

    public final String getDomainHost() {
        // isRND is invoked on each test rather than cached, so its answer can differ between
        // calls.
        if (customDomain != null && !(Boolean) isRND.invoke()) {
            Pair domain = customDomain;
            String host = domain != null ? (String) domain.getFirst() : null;
            // A null element gives an empty host instead of falling through to the fixed hosts.
            return host == null ? "" : host;
        } else if (customDomain != null && (Boolean) isRND.invoke()) {
            Pair domain = customDomain;
            String host = domain != null ? (String) domain.getSecond() : null;
            return host == null ? "" : host;
        } else if (regionType == 1 || (Boolean) isRND.invoke()) {
            if (regionType == 1 && !(Boolean) isRND.invoke()) {
                return "miniapp.tap.io";
            }
            if (regionType == 1 && (Boolean) isRND.invoke()) {
                return "miniapp.api.xdrnd.com";
            }
            if (regionType == 1 || !(Boolean) isRND.invoke()) {
                return "miniapp.taptapdada.com";
            }
            return "miniapp.api.xdrnd.cn";
        } else {
            return "miniapp.taptapdada.com";
        }
    }

    public final int getRegionType() {
        return regionType;
    }

    public final Function0 isRND() {
        return isRND;
    }

    public final void setCustomDomain(Pair domain) {
        customDomain = domain;
    }

    public final void setRND(Function0 noArgFunction) {
        Intrinsics.checkNotNullParameter(noArgFunction, "<set-?>");
        isRND = noArgFunction;
    }

    public final void setRegionType(int i) {
        regionType = i;
    }
}
