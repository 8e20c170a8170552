/*
 * Read-only list view of the groups of a regex Matcher held in a TelemetryTransport's value field.
 * The size is groupCount plus one, so index 0 is the whole match; groups that did not match read
 * as empty strings.
 */
package unnamed;

import java.util.regex.Matcher;

public final class MatcherGroupList extends ListBase {
    public final TelemetryTransport matcher;

    public MatcherGroupList(TelemetryTransport matcher) {
        super(0);
        this.matcher = matcher;
    }

    @Override
    public final int getSize() {
        return ((Matcher) this.matcher.value).groupCount() + 1;
    }

    @Override
    public final boolean contains(Object obj) {
        // Non-String objects are reported absent without reaching the base lookup.
        return (obj instanceof String) && super.contains((String) obj);
    }

    @Override
    public final Object get(int i) {
        String group = ((Matcher) this.matcher.value).group(i);
        return group == null ? "" : group;
    }

    @Override
    public final int indexOf(Object obj) {
        return !(obj instanceof String) ? -1 : super.indexOf((String) obj);
    }

    @Override
    public final int lastIndexOf(Object obj) {
        return !(obj instanceof String) ? -1 : super.lastIndexOf((String) obj);
    }
}
