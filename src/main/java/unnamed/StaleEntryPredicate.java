package unnamed;

import java.util.Map;

import kotlin.jvm.functions.Function1;

/**
 * Picks the rejected-launch records (SceDradaBexManager.stoppedEntries) older than 30 s of uptime,
 * the same age after which a stuck slot is recycled.
 */
public final class StaleEntryPredicate implements Function1<Map.Entry<String, PendingLaunch>, Boolean> {
    public final long now;

    public StaleEntryPredicate(long now) {
        this.now = now;
    }

    @Override
    public Boolean invoke(Map.Entry<String, PendingLaunch> entry) {
        return now - entry.getValue().activeTime > 30000L;
    }
}
