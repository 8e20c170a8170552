package unnamed;

import java.util.Locale;

/**
 * Launch attempt ids are UUIDs the page got from lite.launchAttempt; they are kept in one spelling
 * so that reports of the same attempt match.
 */
public final class AttemptIds {
    private AttemptIds() {
    }

    /** Lower-cases an id written as a UUID; any other id is kept as given. */
    public static String normalize(String attemptId) {
        if (attemptId == null || attemptId.length() != 36) {
            return attemptId;
        }
        for (int i = 0; i < 36; i++) {
            final char c = attemptId.charAt(i);
            final boolean dash = i == 8 || i == 13 || i == 18 || i == 23;
            if (dash ? c != '-' : Character.digit(c, 16) < 0) {
                return attemptId;
            }
        }
        return attemptId.toLowerCase(Locale.ROOT);
    }
}
