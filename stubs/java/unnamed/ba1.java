// Stand-in for the CSJ (Pangle) ads SDK, which no registry serves: the map helper that starts a mutable map with one
// entry.
package unnamed;

import java.util.HashMap;
import java.util.Map;

public final class ba1 {
    private ba1() {
    }

    public static Map<String, Object> n(String key, Object value) {
        Map<String, Object> map = new HashMap<>();
        map.put(key, value);
        return map;
    }
}
