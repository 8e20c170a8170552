/*
 * Defers an adapter configuration request: it holds the origin id, sequence number and entry list,
 * and run passes them to registry.applyAdapters. The constructor keeps a reference to the list
 * rather than a copy, so changes made to it before run executes are what gets applied.
 */
package unnamed;

import com.tapsdk.tapad.group.config.AdapterEntry;
import com.tapsdk.tapad.group.config.AdapterInitCoordinator;

import java.util.ArrayList;

/** An adapter configuration request, applied on the runtime's worker. */
public final class AdapterRequestTask implements Runnable {
    public final AdapterInitCoordinator registry;
    public final long originId;
    public final long sequence;
    public final ArrayList<AdapterEntry> entries;

    public AdapterRequestTask(AdapterInitCoordinator registry, long originId, long sequence, ArrayList<AdapterEntry> entries) {
        this.registry = registry;
        this.originId = originId;
        this.sequence = sequence;
        this.entries = entries;
    }

    @Override
    public void run() {
        registry.applyAdapters(originId, sequence, entries);
    }
}
