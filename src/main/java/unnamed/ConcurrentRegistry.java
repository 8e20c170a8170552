/*
 * Holds one process-wide ConcurrentHashMap, created once at class initialization.
 */
package unnamed;

import java.util.concurrent.ConcurrentHashMap;

public abstract class ConcurrentRegistry {
    public static final ConcurrentHashMap registry;

    static {
        registry = new ConcurrentHashMap();
    }
}
