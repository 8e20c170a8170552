package unnamed;

/** An item PreCacheListener is told about (prepared, progress, completed, failed); it is only handed on. */
public interface PreCacheItem {
}
