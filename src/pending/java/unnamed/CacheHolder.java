/*
 * A process-wide singleton that owns one BoundedCache constructed with 20.
 */
package unnamed;

public final class CacheHolder {
    public static final CacheHolder instance = new CacheHolder();
    public final BoundedCache cache = new BoundedCache(20);
}
