/*
 * Predicate whose test is picked by an integer kind, with the captured object read according to
 * that kind. Kind 0 accepts session records whose id is in a captured set of abnormal session ids,
 * and also accepts null records; any other kind throws.
 */
package unnamed;

import com.taptap.lite.host.AbnormalExitCollector;

import java.util.HashSet;
import java.util.concurrent.ScheduledExecutorService;
import java.util.function.Predicate;

public final class FilterPredicate implements Predicate {
    public final int kind;
    public final Object captured;

    public FilterPredicate(Object captured, int kind) {
        this.kind = kind;
        this.captured = captured;
    }

    @Override
    public final boolean test(Object value) {
        int i = this.kind;
        switch (i) {
            case 0: {
                HashSet abnormalSessionIds = (HashSet) this.captured;
                SessionRecord record = (SessionRecord) value;
                ScheduledExecutorService scheduler = AbnormalExitCollector.EXECUTOR;
                // A null record passes, so it is treated the same as a listed session.
                return record == null || abnormalSessionIds.contains(record.sessionId);
            }
            default:
                // The other kind (a sample filter) has no creator; see DROPPED-CASES.md.
                throw new IllegalArgumentException("FilterPredicate kind " + i);
        }
    }
}
