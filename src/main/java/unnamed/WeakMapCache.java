/*
 * Holds one process-wide map whose keys are weakly referenced and whose access is synchronized.
 */
package unnamed;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public abstract class WeakMapCache {
    /**
     * Entries disappear once their key is no longer strongly reachable. Iterating the map still
     * needs a lock on the map itself.
     */
    public static final Map cache = Collections.synchronizedMap(new WeakHashMap());
}
