package unnamed;

import java.util.HashMap;

/**
 * An untyped HashMap with no members or behavior of its own.
 */
public final class ObjectHashMap extends HashMap {
}
