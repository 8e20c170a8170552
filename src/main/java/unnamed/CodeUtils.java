/*
 * Static helpers that map small integer codes to names and build strings, threads, maps and
 * preference writes. The name lookups accept only the codes they list; any other value reaches
 * throw null, which raises a NullPointerException.
 */
package unnamed;

import android.content.SharedPreferences;

import java.util.HashMap;

public abstract class CodeUtils {
    /**
     * Shifts codes 0–4 up by one to 1–5, the same range lifecycleStateName accepts, so code 2
     * becomes 3, which names "locked". The long is narrowed to int first, so only its low 32 bits
     * decide the case, while the error message prints the full long.
     */
    public static int toStateCode(long code) {
        int i = (int) code;
        if (i == 0) {
            return 1;
        }
        if (i == 1) {
            return 2;
        }
        if (i == 2) {
            return 3;
        }
        if (i == 3) {
            return 4;
        }
        if (i == 4) {
            return 5;
        }
        StringBuilder sb = new StringBuilder("unknown state code ");
        sb.append(code);
        throw new IllegalArgumentException(sb.toString());
    }

    /**
     * Only code 1 counts as foreground; 2 through 7 return false, and anything else, including 0,
     * throws.
     */
    public static boolean isForeground(int i) {
        switch (i) {
            case 1:
                return true;
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                return false;
            default:
                throw null;
        }
    }

    public static String appTypeName(int i) {
        if (i != 1) {
            if (i == 2) {
                return "game";
            }
            throw null;
        }
        return "app";
    }

    public static String lifecycleStateName(int i) {
        if (i != 1) {
            if (i != 2) {
                if (i != 3) {
                    if (i != 4) {
                        if (i == 5) {
                            return "ended";
                        }
                        throw null;
                    }
                    return "paused";
                }
                return "locked";
            }
            return "background";
        }
        return "foreground";
    }

    public static String eventName(int i) {
        if (i != 1) {
            if (i != 2) {
                if (i != 3) {
                    if (i != 4) {
                        if (i == 5) {
                            return "terminal";
                        }
                        throw null;
                    }
                    return "day_boundary";
                }
                return "identity_change";
            }
            return "state_change";
        }
        return "tick";
    }


    /**
     * Joins prefix, first, separator and second in that order, e.g. prefix "k", 3, 7 and "_" give
     * "k3_7".
     */
    public static String buildKey(int first, int second, String prefix, String separator) {
        return new StringBuilder(prefix).append(first).append(separator).append(second).toString();
    }

    public static String concatInt(String prefix, int value) {
        return new StringBuilder(prefix).append(value).toString();
    }

    public static String concatLong(String prefix, long value) {
        return new StringBuilder(prefix).append(value).toString();
    }

    /**
     * Appends to the caller's builder, so the builder keeps the new text, and returns its whole
     * content, not just the two added parts.
     */
    public static String appendTwo(StringBuilder builder, String first, String second) {
        builder.append(first);
        builder.append(second);
        return builder.toString();
    }

    public static String appendThree(StringBuilder builder, String first, String second, String third) {
        builder.append(first);
        builder.append(second);
        builder.append(third);
        return builder.toString();
    }

    public static StringBuilder buildPair(int value, String prefix, String suffix) {
        return new StringBuilder(prefix).append(value).append(suffix);
    }

    /**
     * The number goes after the three strings and before the suffix: 5 with "a", "b", "c", "!"
     * gives "abc5!".
     */
    public static StringBuilder buildLine(int value, String first, String second, String third, String suffix) {
        return new StringBuilder(first).append(second).append(third).append(value).append(suffix);
    }

    /**
     * The thread is a daemon only when daemon is true; it is returned unstarted, which setDaemon
     * requires.
     */
    public static Thread newDaemonThread(Runnable runnable, String name, boolean daemon) {
        Thread thread = new Thread(runnable, name);
        thread.setDaemon(daemon);
        return thread;
    }

    public static HashMap singletonMap(String key, String value) {
        HashMap hashMap = new HashMap();
        hashMap.put(key, value);
        return hashMap;
    }

    /**
     * commit() writes synchronously, and its success flag is ignored here.
     */
    public static void putLongCommit(SharedPreferences sharedPreferences, String key, long value) {
        sharedPreferences.edit().putLong(key, value).commit();
    }

    /**
     * Mutates the builder in place and returns nothing, so callers read the builder afterwards.
     */
    public static void appendQuad(StringBuilder builder, String first, String second, int value, String suffix) {
        builder.append(first);
        builder.append(second);
        builder.append(value);
        builder.append(suffix);
    }

    /**
     * Codes 1–5 map to the five error names; any other value throws.
     */
    public static String errorCodeName(int i) {
        if (i != 1) {
            if (i != 2) {
                if (i != 3) {
                    if (i != 4) {
                        if (i == 5) {
                            return "CANCELLED";
                        }
                        throw null;
                    }
                    return "KEYSTORE";
                }
                return "CAPTCHA";
            }
            return "SESSION_EXPIRED";
        }
        return "GENERIC";
    }
}
