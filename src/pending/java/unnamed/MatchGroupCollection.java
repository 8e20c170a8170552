/*
 * Presents the groups of a regex Matcher, held in the transport's source field, as a read-only
 * collection. Index 0 is the whole match.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import java.util.Iterator;
import java.util.regex.Matcher;

public final class MatchGroupCollection extends BaseCollection {
    public final TelemetryTransport matcher;

    public MatchGroupCollection(TelemetryTransport telemetryTransport) {
        this.matcher = telemetryTransport;
    }

    @Override
    public final int getSize() {
        // Adds 1 because groupCount() leaves out group 0, the whole match.
        return ((Matcher) this.matcher.source).groupCount() + 1;
    }

    public final RegexGroup getGroup(int i) {
        Matcher matcher = (Matcher) this.matcher.source;
        IntRange3 intRangeDownTo = ResourceUtils2.downTo(matcher.start(i), matcher.end(i));
        // Matcher gives -1 for a group that took no part in the match. Such a group yields null
        // instead of a RegexGroup.
        if (intRangeDownTo.first < 0) {
            return null;
        }
        String strGroup = matcher.group(i);
        Intrinsics.checkNotNullExpressionValue(strGroup, "group(...)");
        return new RegexGroup(strGroup, intRangeDownTo);
    }

    @Override
    public final boolean contains(Object element) {
        // Null is passed on to the base check. Any other non-RegexGroup value is not contained.
        if (element == null ? false : !(element instanceof RegexGroup)) {
            return false;
        }
        return super.contains((RegexGroup) element);
    }

    @Override
    public final boolean isEmpty() {
        // Size is never below 1 because group 0 always exists.
        return false;
    }

    @Override
    public final Iterator iterator() {
        // Walks indices 0 through getSize() - 1, for example 0 to 2 for a pattern with two groups,
        // mapping each index through MultiActionFunction.
        return SequenceUtils.mapSequence(IterableUtils.asIterable(new IntRange3(0, getSize() - 1, 1)), new MultiActionFunction(this, 12)).iterator();
    }
}
