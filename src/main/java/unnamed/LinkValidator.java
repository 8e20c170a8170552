/*
 * Validates link and URL strings by length, character set and prefix, and derives SHA-256 dedup
 * keys from them. It also hands a pending link event to its host as JSON when it differs from the
 * last one sent. Each sanitize method returns its input unchanged on success and null on failure.
 * buildDedupKey combines sanitizeLiteLink, validateLinkLength and sanitizeHttpUrl through
 * hashWithSeparator. notifyLinkChanged works from the pendingLink and lastLink fields, so
 * pendingLink must be set before it is called.
 */
package unnamed;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lite 链接校验、去重键构建与链接投递。
 */
public final class LinkValidator {

    /**
     * notifyLinkChanged reads this but never clears it, so repeat calls rely on lastLink to skip
     * an already delivered event.
     */
    public DeeplinkEvent pendingLink;
    public boolean initialized;
    /**
     * Compared through the pending link's equals, so while this is null any non-null pending link
     * counts as new.
     */
    public String lastLink;
    public final LinkHost host;

    public LinkValidator(LinkHost host) {
        this.host = host;
    }

    /**
     * Accepts 1 to 256 UTF-16 chars, each an ASCII letter, digit, '.', '_' or '-'. For example,
     * "abc-1.2" passes and "a b" fails on the space.
     */
    public static String sanitizeToken(String value) {
        if (value == null || value.isEmpty() || value.length() > 256) {
            return null;
        }
        for (int i = 0; i < value.length(); i++) {
            char character = value.charAt(i);
            boolean isAlphaNumeric = (character >= 'a' && character <= 'z')
                    || (character >= 'A' && character <= 'Z')
                    || (character >= '0' && character <= '9');
            if (!isAlphaNumeric && character != '.' && character != '_' && character != '-') {
                return null;
            }
        }
        return value;
    }

    /**
     * Length is counted in UTF-8 bytes, so non-ASCII text fits fewer characters into 512. The
     * scheme test ignores case, but the string is returned with its original casing.
     */
    public static String sanitizeHttpUrl(String value) {
        if (value == null
                || value.isEmpty()
                || utf8Length(value) > 512
                || hasControlChars(value)
                || hasSurroundingWhitespace(value)) {
            return null;
        }
        String lower = value.toLowerCase(Locale.ROOT);
        if (!lower.startsWith("https://")
                && !lower.startsWith("http://")
                && !lower.startsWith("android-app://")) {
            return null;
        }
        return value;
    }

    /**
     * Same checks as sanitizeHttpUrl, but with a 65536-byte cap and the prefixes accepted by
     * isLiteScheme in place of web schemes.
     */
    public static String sanitizeLiteLink(String value) {
        if (value == null
                || value.isEmpty()
                || utf8Length(value) > 65536
                || hasControlChars(value)
                || hasSurroundingWhitespace(value)
                || !isLiteScheme(value)) {
            return null;
        }
        return value;
    }

    /**
     * Gives a reason only for a link that passes every other lite check: "too_long" when it
     * exceeds 65536 UTF-8 bytes. Any other input, valid or malformed, gets null.
     */
    public static String validateLinkLength(String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        if (hasControlChars(value)
                || hasSurroundingWhitespace(value)) {
            return null;
        }
        if (!isLiteScheme(value)) {
            return null;
        }
        if (utf8Length(value) > 65536) {
            return "too_long";
        }
        return null;
    }

    public static String sanitizeShortText(String value) {
        if (value == null
                || value.isEmpty()
                || value.length() > 128
                || hasControlChars(value)
                || hasSurroundingWhitespace(value)) {
            return null;
        }
        return value;
    }

    /**
     * Produces 64 lowercase hex digits; %02x prints a byte such as -1 as "ff". Without SHA-256 on
     * the platform, the result falls back to String.hashCode in hex, which is shorter.
     */
    public static String sha256Hex(String value) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] bytes = digest.digest(value.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder(bytes.length * 2);
            for (byte current : bytes) {
                builder.append(String.format(Locale.ROOT, "%02x", current));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException unused) {
            return Integer.toHexString(value.hashCode());
        }
    }

    public static JSONObject toLinkJson(DeeplinkEvent linkData) {
        JSONObject data = new JSONObject();
        try {
            // Holds JSONObject.NULL for a null event and linkData.toJson() otherwise. If put
            // throws JSONException, the object is returned without the key.
            data.put("link", linkData == null ? JSONObject.NULL : linkData.toJson());
        } catch (JSONException ignored) {
        }
        return data;
    }

    public static boolean hasControlChars(String value) {
        for (int i = 0; i < value.length(); i++) {
            char character = value.charAt(i);
            // Only C0 controls and DEL count; other Unicode control characters pass.
            if (character < 0x20 || character == 0x7F) {
                return true;
            }
        }
        return false;
    }

    /**
     * Needs a non-empty string, since charAt(0) throws on empty input. Every caller shown checks
     * isEmpty before calling this.
     */
    public static boolean hasSurroundingWhitespace(String value) {
        return Character.isWhitespace(value.charAt(0))
                || Character.isWhitespace(value.charAt(value.length() - 1));
    }

    public static boolean isLiteScheme(String value) {
        // 最长前缀再多一位，以便检查前缀后的分隔符
        int prefixLength = Math.max(17, 22) + 1;
        // Lowercases only the first max(17, 22) + 1 = 23 chars. That is the longer prefix plus
        // one, so the char after either prefix is still available to startsWithSegment.
        String lower = (value.length() > prefixLength ? value.substring(0, prefixLength) : value)
                .toLowerCase(Locale.ROOT);
        // For example, the app prefix followed by "page" fails because 'p' is not a separator. The
        // web prefix in upper case followed by '/' passes after lowercasing.
        return startsWithSegment(lower, "exampleapp://home")
                || startsWithSegment(lower, "https://golink.example");
    }

    /**
     * A prefix matches only as a whole segment: the string equals it, or the next char is '/', '?'
     * or '#'.
     */
    public static boolean startsWithSegment(String value, String prefix) {
        if (!value.startsWith(prefix)) {
            return false;
        }
        if (value.length() == prefix.length()) {
            return true;
        }
        char next = value.charAt(prefix.length());
        return next == '/' || next == '?' || next == '#';
    }

    public static String hashWithSeparator(String value, String separator) {
        // The newline keeps value and separator from running together. A null separator hashes the
        // same as an empty one.
        return sha256Hex(new StringBuilder()
                .append(value)
                .append("\n")
                .append(separator == null ? "" : separator)
                .toString());
    }

    /**
     * A valid lite link hashes together with the URL. An oversize but otherwise valid link instead
     * hashes a "rejected:too_long" tag with its byte count and digest, so repeats of one long link
     * share a key. Every other link gives null. A URL that fails sanitizeHttpUrl becomes null and
     * so hashes like an empty one.
     */
    public static String buildDedupKey(String link, String url) {
        String sanitizedUrl = sanitizeHttpUrl(url);
        String sanitizedLink = sanitizeLiteLink(link);
        if (sanitizedLink != null) {
            return hashWithSeparator(sanitizedLink, sanitizedUrl);
        }
        String rejectReason = validateLinkLength(link);
        if (rejectReason != null) {
            return hashWithSeparator(new StringBuilder()
                    .append("rejected:")
                    .append(rejectReason)
                    .append(":")
                    .append(utf8Length(link))
                    .append(":")
                    .append(sha256Hex(link))
                    .toString(), sanitizedUrl);
        }
        return null;
    }

    public static int utf8Length(String value) {
        if (value == null) {
            return 0;
        }
        return value.getBytes(StandardCharsets.UTF_8).length;
    }

    /**
     * 仅在待投递链接与上次投递的不同时才投递。
     */
    public final void notifyLinkChanged() {
        DeeplinkEvent linkData = pendingLink;
        if (linkData == null) {
            return;
        }
        if (linkData.link.equals(lastLink)) {
            return;
        }
        // lastLink is set before delivery, so if deliver throws, the same link is still skipped on
        // the next call.
        lastLink = linkData.link;
        JSONObject data = toLinkJson(linkData);
        host.deliver(data);
    }
}
