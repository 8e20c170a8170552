package unnamed;

/**
 * Log lines made of a fixed prefix and one value, written to a channel under a tag, and the
 * four-part messages the game controller logs.
 */
public final class LogFormat {
    private LogFormat() {
    }

    public static void info(String prefix, String value, LogChannel logger, String tag) {
        logger.i(tag, prefix + value);
    }

    public static void warn(String prefix, String value, LogChannel logger, String tag) {
        logger.w(tag, prefix + value);
    }

    public static String concat(String a, String b, String c, String d) {
        return a + b + c + d;
    }
}
