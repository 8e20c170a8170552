package unnamed;

/**
 * Checks the arguments of the page's lite.play call before a launch is tried. Ids and tokens are
 * plain ASCII; a value that fails is treated as absent or rejects the request.
 */
public final class LaunchRequestArgs {
    private LaunchRequestArgs() {
    }

    /** The request token is optional; when given it is a string of at most 64 printable chars. */
    public static boolean isValidRequest(Object request) {
        return request == null || request instanceof String && isPlain((String) request, 0, 64, true);
    }

    /** The request token as a string, "" when absent. */
    public static String requestToken(Object request) {
        return request instanceof String ? (String) request : "";
    }

    /** The page's entry point: a non-empty name of at most 64 printable chars without spaces. */
    public static boolean isValidEntryPoint(Object entryPoint) {
        return entryPoint instanceof String && isPlain((String) entryPoint, 1, 64, false);
    }

    /** An attempt or action id: 1 to 128 printable chars without spaces, else null. */
    public static String attemptId(Object value) {
        return value instanceof String && isPlain((String) value, 1, 128, false) ? (String) value : null;
    }

    /** A game session id, checked like an attempt id; null when absent or invalid. */
    public static String sessionId(Object value) {
        return attemptId(value);
    }

    private static boolean isPlain(String value, int min, int max, boolean spaces) {
        if (value.length() < min || value.length() > max) {
            return false;
        }
        for (int i = 0; i < value.length(); i++) {
            final char c = value.charAt(i);
            if (c < ' ' || c >= 127 || c == ' ' && !spaces) {
                return false;
            }
        }
        return true;
    }
}
