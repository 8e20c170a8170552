package unnamed;

import android.util.Log;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Builds single log lines from request data. Each input must match a narrow pattern, otherwise it
 * is replaced by a fixed token.
 */
public abstract class LogSanitizer {

    public static final String[] SENSITIVE_KEYS = {"authorization", "access_token", "access-token", "accesstoken", "mac_key", "mac-key", "mackey", "secret", "bearer", "password", "cookie", "x-ut", "x-dt"};
    public static final Set<String> TOKEN = Collections.unmodifiableSet(new HashSet(Arrays.asList(new String[]{"none", "device", "user"})));

    public static void logInfo(String str) {
        // A null message is logged as an empty string.
        Log.i("nsh-lite", str != null ? str : "");
    }

    /**
     * Only "access_denied" with z set maps to SESSION_EXPIRED. Any other str gives CAPTCHA when z2
     * is set, else GENERIC. Example: (401, "access_denied", true, false) gives
     * "error=SESSION_EXPIRED status=401".
     */
    public static String create(int i, String str, boolean z, boolean z2) {
        if ("access_denied".equals(str) && z) {
            str = "SESSION_EXPIRED";
        } else if (z2) {
            str = "CAPTCHA";
        } else {
            str = "GENERIC";
        }
        String str2 = "error=" + str;
        // Statuses outside 100..999 are left out.
        if (i >= 100 && i <= 999) {
            return str2 + " status=" + i;
        }
        return str2;
    }

    public static final Set<String> PAYLOAD = Collections.unmodifiableSet(new HashSet(Arrays.asList(new String[]{"GENERIC", "SESSION_EXPIRED", "CAPTCHA", "KEYSTORE", "CANCELLED"})));

    public static boolean isSessionExpired(String str) {
        // True for "error=" followed by a code from PAYLOAD, e.g. "error=CAPTCHA".
        return str.length() > 6 && str.startsWith("error=") && PAYLOAD.contains(str.substring(6));
    }

    public static boolean doAppOnPostRequest(String str) {
        // Accepts exactly "status=" plus three ASCII letters or digits, e.g. "status=404".
        if (str.length() != 10 || !str.startsWith("status=")) {
            return false;
        }
        for (int i = 7; i < 10; i++) {
            char charAt = str.charAt(i);
            if ((charAt < '0' || charAt > '9') && ((charAt < 'A' || charAt > 'Z') && (charAt < 'a' || charAt > 'z'))) {
                return false;
            }
        }
        return true;
    }

    public static String sanitizeAuthToken(long j, String str, String str2, String str3, String str4) {
        StringBuilder sb = new StringBuilder(180);
        sb.append(processPayload(str));
        sb.append(' ');
        sb.append(sanitizePath(str2));
        sb.append(" auth=");
        // An unknown or null auth value is logged as "none".
        if (!TOKEN.contains(str3)) {
            str3 = "none";
        }
        sb.append(str3);
        sb.append(' ');
        // The outcome must be one status token, one error token, or "error=X status=Y" in that
        // order. Anything else, including null, becomes error=GENERIC.
        if (str4 != null) {
            int indexOf = str4.indexOf(32);
            if (indexOf < 0) {
                if (!doAppOnPostRequest(str4) && !isSessionExpired(str4)) {
                    str4 = "error=GENERIC";
                }
            } else if (!isSessionExpired(str4.substring(0, indexOf)) || !doAppOnPostRequest(str4.substring(indexOf + 1))) {
                str4 = "error=GENERIC";
            }
        } else {
            str4 = "error=GENERIC";
        }
        sb.append(str4);
        // A negative duration is omitted.
        if (j >= 0) {
            sb.append(' ');
            sb.append(j);
            sb.append("ms");
        }
        // Output is cut to 180 characters, which can split the last token.
        if (sb.length() > 180) {
            sb.setLength(180);
        }
        return sb.toString();
    }

    public static String formatPostLine(int i, String str, String str2, long j, String str3, int i1) {
        String str4;
        StringBuilder sb = new StringBuilder(180);
        sb.append(processPayload("POST"));
        sb.append(' ');
        sb.append(sanitizePath(str));
        sb.append(" auth=");
        if (!TOKEN.contains(str2)) {
            str4 = "none";
        } else {
            str4 = str2;
        }
        sb.append(str4);
        if (i >= 100 && i <= 999) {
            sb.append(" status=");
            sb.append(i);
        }
        String str5 = null;
        if (str3 != null) {
            str3 = str3.trim();
            // The code is kept only if, after trimming, it has 1 to 32 letters, digits or
            // underscores. Otherwise it is dropped, not replaced.
            if (!str3.isEmpty() && str3.length() <= 32) {
                int i2 = 0;
                while (true) {
                    if (i2 >= str3.length()) {
                        str5 = str3;
                        break;
                    }
                    char charAt = str3.charAt(i2);
                    boolean z2 = true;
                    boolean z3 = (charAt >= 'A' && charAt <= 'Z') || (charAt >= 'a' && charAt <= 'z');
                    if (charAt < '0' || charAt > '9') {
                        z2 = false;
                    }
                    if (!z3 && !z2 && charAt != '_') {
                        break;
                    }
                    i2++;
                }
            }
            if (str5 != null) {
                sb.append(" code=");
                sb.append(str5);
            }
        }
        if (i1 != 0) {
            sb.append(" source=playnow_hot");
        }
        if (j >= 0) {
            sb.append(' ');
            sb.append(j);
            sb.append("ms");
        }
        if (sb.length() > 180) {
            sb.setLength(180);
        }
        return sb.toString();
    }

    public static String processPayload(String str) {
        int length = str.length();
        // A method name must be 1 to 16 ASCII letters, otherwise "?" is logged. str must not be
        // null.
        if (length == 0 || length > 16) {
            return "?";
        }
        for (int i = 0; i < length; i++) {
            char charAt = str.charAt(i);
            if ((charAt < 'A' || charAt > 'Z') && (charAt < 'a' || charAt > 'z')) {
                return "?";
            }
        }
        return str;
    }

    public static String sanitizePath(String str) {
        // A path must start with '/' and be at most 120 characters.
        if (str.isEmpty() || str.length() > 120 || str.charAt(0) != '/') {
            return "-";
        }
        String lowerCase = str.toLowerCase(Locale.ROOT);
        // The match ignores case, so "/Auth/PASSWORD" is rejected too.
        for (String str2 : SENSITIVE_KEYS) {
            if (lowerCase.contains(str2)) {
                return "-";
            }
        }
        int i = 0;
        for (int i2 = 0; i2 < str.length(); i2++) {
            char charAt = str.charAt(i2);
            // Query, fragment, escape, space or non-ASCII characters reject the whole path instead
            // of being stripped.
            if (charAt == '?' || charAt == '#' || charAt == '%' || charAt == '&' || charAt == '=' || charAt < '!' || charAt > '~') {
                return "-";
            }
            boolean z = (charAt >= 'A' && charAt <= 'Z') || (charAt >= 'a' && charAt <= 'z');
            boolean z2 = charAt >= '0' && charAt <= '9';
            if (!z && !z2 && charAt != '/' && charAt != '-' && charAt != '_' && charAt != '.') {
                return "-";
            }
            // Counts consecutive digits. A run of 11 rejects the path, e.g. "/u/12345678901",
            // while a run of 10 passes.
            if (z2) {
                i++;
                if (i >= 11) {
                    return "-";
                }
            } else {
                i = 0;
            }
        }
        return str;
    }
}
