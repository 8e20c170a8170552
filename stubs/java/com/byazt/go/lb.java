// Stand-in for the CSJ (Pangle) ads SDK, which no registry serves: the bridge that wraps the mediation manager object
// the SDK's manager hands out; the stand-in's manager object is its own bridge.
package com.byazt.go;

public final class lb {
    private lb() {
    }

    public static Object k(Object manager) {
        return manager;
    }
}
