/*
 * Tests an input against a fixed expected string.
 */
package unnamed;

import java.util.function.Predicate;

public final class StringMatchPredicate implements Predicate {
    public final int matchMode;
    public final String expected;

    public StringMatchPredicate(String expected, int matchMode) {
        this.matchMode = matchMode;
        this.expected = expected;
    }

    @Override
    public final boolean test(Object input) {
        // Mode 0 compares a PlaybackSessionInfo's accountId exactly; every other mode treats the
        // input as a String and ignores case.
        switch (matchMode) {
            case 0: return ((PlaybackSessionInfo) input).accountId.equals(expected);
            default: {
                String str = (String) input;
                return str.equalsIgnoreCase(expected);
            }
        }
    }
}
