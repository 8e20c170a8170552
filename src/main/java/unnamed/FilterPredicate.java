package unnamed;

import com.taptap.lite.host.AbnormalExitCollector;

import java.util.HashSet;
import java.util.concurrent.ScheduledExecutorService;
import java.util.function.Predicate;

public final class FilterPredicate implements Predicate {
    public final int kind;
    public final Object captured;

    public FilterPredicate(Object obj, int i) {
        this.kind = i;
        this.captured = obj;
    }

    @Override
    public final boolean test(Object obj) {
        int i = this.kind;
        Object obj2 = this.captured;
        switch (i) {
            case 0: {
                HashSet abnormalSessionIds = (HashSet) obj2;
                SessionRecord record = (SessionRecord) obj;
                ScheduledExecutorService scheduler = AbnormalExitCollector.EXECUTOR;
                return record == null || abnormalSessionIds.contains(record.sessionId);
            }
            default:
                // The other kind (a sample filter) has no creator; see DROPPED-CASES.md.
                throw new IllegalArgumentException("FilterPredicate kind " + i);
        }
    }
}
