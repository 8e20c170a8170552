/*
 * Holds a single host action for cache configuration.
 */
package unnamed;

public final class CacheConfigHolder {
    public final HostAction hostAction;

    public CacheConfigHolder(HostAction hostAction) {
        this.hostAction = hostAction;
    }
}
