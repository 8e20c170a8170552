/*
 * Builds single-line log entries for network requests, replacing any field that fails a whitelist
 * check with a fixed placeholder. sanitizeAuthToken and formatPostLine assemble the method, path,
 * auth label, outcome or status and code, and the duration. They pass the method through
 * processPayload and the path through sanitizePath. create produces "error=KIND status=NNN"
 * outcome strings, whose parts isSessionExpired and doAppOnPostRequest validate one by one. Both
 * line builders cap their output at 180 characters.
 */
package unnamed;

import android.util.Log;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public abstract class LogSanitizer {

    /**
     * Lowercase substrings; a path containing any of them, in any letter case, is logged as "-".
     */
    public static final String[] SENSITIVE_KEYS = {"authorization", "access_token", "access-token", "accesstoken", "mac_key", "mac-key", "mackey", "secret", "bearer", "password", "cookie", "x-ut", "x-dt"};
    /**
     * The allowed auth labels. Any other value, null included, is logged as "none".
     */
    public static final Set<String> TOKEN = Collections.unmodifiableSet(new HashSet(Arrays.asList(new String[]{"none", "device", "user"})));

    public static void logInfo(String message) {
        Log.i("nsh-lite", message != null ? message : "");
    }

    /**
     * Only "access_denied" with expired set maps to SESSION_EXPIRED. Any other error gives CAPTCHA when captcha
     * is set, else GENERIC. Example: (401, "access_denied", true, false) gives
     * "error=SESSION_EXPIRED status=401".
     */
    public static String create(int status, String error, boolean expired, boolean captcha) {
        if ("access_denied".equals(error) && expired) {
            error = "SESSION_EXPIRED";
        } else if (captcha) {
            error = "CAPTCHA";
        } else {
            error = "GENERIC";
        }
        String line = "error=" + error;
        // Status is appended only when it has three digits, 100 to 999; for example (0, "x",
        // false, false) gives just "error=GENERIC".
        if (status >= 100 && status <= 999) {
            return line + " status=" + status;
        }
        return line;
    }

    /**
     * create produces only GENERIC, SESSION_EXPIRED and CAPTCHA, but KEYSTORE and CANCELLED also
     * pass validation.
     */
    public static final Set<String> PAYLOAD = Collections.unmodifiableSet(new HashSet(Arrays.asList(new String[]{"GENERIC", "SESSION_EXPIRED", "CAPTCHA", "KEYSTORE", "CANCELLED"})));

    /**
     * Accepts "error=" followed by a PAYLOAD kind: "error=CAPTCHA" passes, while "error=" and
     * "error=captcha" fail. token must be non-null.
     */
    public static boolean isSessionExpired(String token) {
        return token.length() > 6 && token.startsWith("error=") && PAYLOAD.contains(token.substring(6));
    }

    /**
     * Accepts exactly "status=" plus three ASCII letters or digits, so "status=401" passes and
     * "status=40" fails on length.
     */
    public static boolean doAppOnPostRequest(String token) {
        if (token.length() != 10 || !token.startsWith("status=")) {
            return false;
        }
        for (int i = 7; i < 10; i++) {
            char charAt = token.charAt(i);
            if ((charAt < '0' || charAt > '9') && ((charAt < 'A' || charAt > 'Z') && (charAt < 'a' || charAt > 'z'))) {
                return false;
            }
        }
        return true;
    }

    /**
     * outcome may be one token or two tokens split at the first space; whatever fails validation,
     * null included, becomes "error=GENERIC".
     */
    public static String sanitizeAuthToken(long durationMs, String method, String path, String auth, String outcome) {
        StringBuilder sb = new StringBuilder(180);
        sb.append(processPayload(method));
        sb.append(' ');
        sb.append(sanitizePath(path));
        sb.append(" auth=");
        if (!TOKEN.contains(auth)) {
            auth = "none";
        }
        sb.append(auth);
        sb.append(' ');
        if (outcome != null) {
            int indexOf = outcome.indexOf(32);
            if (indexOf < 0) {
                // A single token may be either a status token or an error token.
                if (!doAppOnPostRequest(outcome) && !isSessionExpired(outcome)) {
                    outcome = "error=GENERIC";
                }
            } else if (!isSessionExpired(outcome.substring(0, indexOf)) || !doAppOnPostRequest(outcome.substring(indexOf + 1))) {
                outcome = "error=GENERIC";
            }
        } else {
            outcome = "error=GENERIC";
        }
        sb.append(outcome);
        // A negative duration leaves out the timing suffix.
        if (durationMs >= 0) {
            sb.append(' ');
            sb.append(durationMs);
            sb.append("ms");
        }
        // The cap keeps each line at 180 characters or fewer, even if that cuts a token in the
        // middle.
        if (sb.length() > 180) {
            sb.setLength(180);
        }
        return sb.toString();
    }

    /**
     * The POST counterpart of sanitizeAuthToken, with a status, an optional code and a playnow_hot
     * flag in place of an outcome string.
     */
    public static String formatPostLine(int status, String path, String auth, long durationMs, String code, int playNowHot) {
        String authLabel;
        StringBuilder sb = new StringBuilder(180);
        sb.append(processPayload("POST"));
        sb.append(' ');
        sb.append(sanitizePath(path));
        sb.append(" auth=");
        if (!TOKEN.contains(auth)) {
            authLabel = "none";
        } else {
            authLabel = auth;
        }
        sb.append(authLabel);
        if (status >= 100 && status <= 999) {
            sb.append(" status=");
            sb.append(status);
        }
        String validCode = null;
        if (code != null) {
            code = code.trim();
            // A code is logged only if, once trimmed, it has 1 to 32 ASCII letters, digits or
            // underscores; " E_42 " logs "code=E_42", while "E-42" logs nothing.
            if (!code.isEmpty() && code.length() <= 32) {
                int i = 0;
                while (true) {
                    if (i >= code.length()) {
                        validCode = code;
                        break;
                    }
                    char charAt = code.charAt(i);
                    boolean isDigit = true;
                    boolean isLetter = (charAt >= 'A' && charAt <= 'Z') || (charAt >= 'a' && charAt <= 'z');
                    if (charAt < '0' || charAt > '9') {
                        isDigit = false;
                    }
                    if (!isLetter && !isDigit && charAt != '_') {
                        // Any other character leaves validCode null, so the whole code is dropped.
                        break;
                    }
                    i++;
                }
            }
            if (validCode != null) {
                sb.append(" code=");
                sb.append(validCode);
            }
        }
        // Any non-zero value adds the source tag.
        if (playNowHot != 0) {
            sb.append(" source=playnow_hot");
        }
        if (durationMs >= 0) {
            sb.append(' ');
            sb.append(durationMs);
            sb.append("ms");
        }
        if (sb.length() > 180) {
            sb.setLength(180);
        }
        return sb.toString();
    }

    /**
     * For example, "GET" is kept and "M-SEARCH" gives "?".
     */
    public static String processPayload(String method) {
        int length = method.length();
        // A method name must be 1 to 16 ASCII letters, otherwise "?" is logged. method must not be
        // null.
        if (length == 0 || length > 16) {
            return "?";
        }
        for (int i = 0; i < length; i++) {
            char charAt = method.charAt(i);
            if ((charAt < 'A' || charAt > 'Z') && (charAt < 'a' || charAt > 'z')) {
                return "?";
            }
        }
        return method;
    }

    /**
     * Returns "-" unless the path starts with '/', is at most 120 characters, holds no sensitive
     * key and has only letters, digits, '/', '-', '_' and '.'; for example "/v1/item/12345"
     * passes.
     */
    public static String sanitizePath(String path) {
        if (path.isEmpty() || path.length() > 120 || path.charAt(0) != '/') {
            return "-";
        }
        String lowerCase = path.toLowerCase(Locale.ROOT);
        for (String key : SENSITIVE_KEYS) {
            if (lowerCase.contains(key)) {
                return "-";
            }
        }
        int digitRun = 0;
        for (int i = 0; i < path.length(); i++) {
            char charAt = path.charAt(i);
            if (charAt == '?' || charAt == '#' || charAt == '%' || charAt == '&' || charAt == '=' || charAt < '!' || charAt > '~') {
                return "-";
            }
            boolean isLetter = (charAt >= 'A' && charAt <= 'Z') || (charAt >= 'a' && charAt <= 'z');
            boolean isDigit = charAt >= '0' && charAt <= '9';
            if (!isLetter && !isDigit && charAt != '/' && charAt != '-' && charAt != '_' && charAt != '.') {
                return "-";
            }
            if (isDigit) {
                // digitRun counts consecutive digits and resets on any other character;
                // "/v1/item/12345678901" fails on its 11-digit run.
                digitRun++;
                if (digitRun >= 11) {
                    return "-";
                }
            } else {
                digitRun = 0;
            }
        }
        return path;
    }
}
