// Stand-in for the CSJ (Pangle) ads SDK, which no registry serves: the live-streaming settings store that init hands
// the config's "live_init" map; it keeps the map and runs no live module.
package com.byazt.ec;

import java.util.HashMap;
import java.util.Map;

public final class m {
    private static final m INSTANCE = new m();
    private final Map<Object, Object> settings = new HashMap<>();

    public static m k() {
        return INSTANCE;
    }

    public synchronized void k(Map map) {
        settings.putAll(map);
    }
}
