/*
 * Defers one adapter init: the constructor captures the registry, config version, adapter entry,
 * queue time, init token and completion flag, and run hands all of them unchanged to
 * registry.initAdapter. The finished flag is the same AtomicBoolean object the creator passed in,
 * so whatever initAdapter sets on it is visible to that creator.
 */
package unnamed;

import com.tapsdk.tapad.group.config.AdapterEntry;
import com.tapsdk.tapad.group.config.AdapterInitCoordinator;
import com.tapsdk.tapad.group.config.ConfigVersion;

import java.util.concurrent.atomic.AtomicBoolean;

/** One network's adapter init, run on the adapter init executor. */
public final class AdapterInitTask implements Runnable {
    public final AdapterInitCoordinator registry;
    public final ConfigVersion version;
    public final AdapterEntry entry;
    public final long queuedAt;
    public final int initToken;
    public final AtomicBoolean finished;

    public AdapterInitTask(AdapterInitCoordinator registry, ConfigVersion version, AdapterEntry entry, long queuedAt,
                           int initToken, AtomicBoolean finished) {
        this.registry = registry;
        this.version = version;
        this.entry = entry;
        this.queuedAt = queuedAt;
        this.initToken = initToken;
        this.finished = finished;
    }

    @Override
    public void run() {
        registry.initAdapter(version, entry, queuedAt, initToken, finished);
    }
}
