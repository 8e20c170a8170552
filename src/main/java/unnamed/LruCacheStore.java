package unnamed;

import java.util.LinkedHashMap;

/** Map kept in access order, least recently used entry first. */
public final class LruCacheStore {
  /**
   * The true flag selects access order, so each get moves that entry to the end.
   */
  public final LinkedHashMap lruMap = new LinkedHashMap(0, 0.75F, true);
}
