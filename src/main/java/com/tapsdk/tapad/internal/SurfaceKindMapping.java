package com.tapsdk.tapad.internal;

/**
 * Picks the ad activity for a surface kind: 0 portrait (also any unknown kind), 1 landscape, 2
 * portrait translucent, 3 landscape translucent.
 */
public final class SurfaceKindMapping {
    private SurfaceKindMapping() {
    }

    public static int map(int surfaceKind) {
        return surfaceKind >= 1 && surfaceKind <= 4 ? surfaceKind - 1 : 0;
    }
}
