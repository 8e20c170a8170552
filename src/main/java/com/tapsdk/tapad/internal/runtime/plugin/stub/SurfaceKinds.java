package com.tapsdk.tapad.internal.runtime.plugin.stub;

/** Reads back the surface kind that AdSurfaceLauncher stores by name in the surface options. */
public final class SurfaceKinds {
    private SurfaceKinds() {
    }

    /** 1 portrait, 2 landscape, 3 portrait translucent, 4 landscape translucent. */
    public static int parse(String name) {
        switch (name) {
            case "PORTRAIT":
                return 1;
            case "LANDSCAPE":
                return 2;
            case "PORTRAIT_TRANSLUCENT":
                return 3;
            case "LANDSCAPE_TRANSLUCENT":
                return 4;
            default:
                throw new IllegalArgumentException("unknown surface kind " + name);
        }
    }
}
