/*
 * Wraps one DAO statement as a function of a SessionFactory2, carrying a timestamp and a
 * checkpoint name. It returns whatever the DAO helper returns. The order of the constructor's
 * parameters picks the statement.
 */
package unnamed;

import com.taptap.instantgame.capability.statistics.tapdb.db.TapDBDurationCheckpointDao_Impl;
import com.taptap.instantgame.capability.statistics.tapdb.db.TapDBQueueDao_Impl;
import kotlin.jvm.functions.Function1;

public final class TapDbDaoAction implements Function1 {
    // 0 runs the duration checkpoint DAO statement, any other value the queue DAO statement
    public final int kind;
    public final long timestampMillis;
    public final String checkpointName;

    @Override
    public final Object invoke(Object session) {
        if (kind != 0) {
            long timestamp = this.timestampMillis;
            SessionFactory2 factory = (SessionFactory2) session;
            return TapDBQueueDao_Impl.runUpdatePayload(timestamp, this.checkpointName, factory);
        }
        String name = this.checkpointName;
        SessionFactory2 factory = (SessionFactory2) session;
        return TapDBDurationCheckpointDao_Impl.runCheckpointQuery(this.timestampMillis, name, factory);
    }

    /**
     * Timestamp first selects kind 0, the duration checkpoint statement.
     */
    public TapDbDaoAction(long timestampMillis, String checkpointName) {
        kind = 0;
        this.timestampMillis = timestampMillis;
        this.checkpointName = checkpointName;
    }

    /**
     * Name first selects kind 1, the queue statement, so swapping the argument order silently
     * changes which DAO runs.
     */
    public TapDbDaoAction(String checkpointName, long timestampMillis) {
        kind = 1;
        this.checkpointName = checkpointName;
        this.timestampMillis = timestampMillis;
    }
}
