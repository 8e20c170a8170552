/*
 * Static helpers for cached images. They hash a URL into a 32-character lowercase hex key, look up
 * the url entry in tab-separated key/value text, accept only one URL shape, read an unsigned
 * 32-bit little-endian field, and fill a buffer completely from a file stream. The methods keep no
 * state of their own; the class holds only the constant MAGIC header bytes and the SIZES table.
 */
package unnamed;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

public abstract class ImageCacheHelper {
    /**
     * ASCII bytes of the eight-character header text, ending in a newline.
     */
    public static final byte[] MAGIC;

    public static final int[] SIZES;

    static {
        byte[] bytes = "NSHIMG1\n".getBytes(Charsets.US_ASCII);
        Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
        MAGIC = bytes;
        SIZES = new int[]{64, 56, 52, 44, 40};
    }

    // Hex string of the first 16 bytes of the SHA-256 digest of the url
    public static String hashUrl(String url) throws NoSuchAlgorithmException {
        Intrinsics.checkNotNullParameter(url, "url");
        MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
        byte[] bytes = url.getBytes(Charsets.UTF_8);
        Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
        byte[] digest = messageDigest.digest(bytes);
        char[] chars = new char[32];
        // Each digest byte becomes two hex chars, high nibble first; masking with 255 prevents
        // sign extension, so byte -1 gives "ff" instead of an index outside the digit string.
        for (int i = 0; i < 16; i++) {
            byte b = digest[i];
            int index = i * 2;
            chars[index] = "0123456789abcdef".charAt((b & 255) >>> 4);
            chars[index + 1] = "0123456789abcdef".charAt(b & 15);
        }
        return new String(chars);
    }

    // Looks for the "url" entry among tab-separated key/value lines and compares its value
    public static boolean containsUrl(String url, byte[] bytes) {
        for (String line : (List<String>) StringsKt.split(new String(bytes, Charsets.UTF_8), new char[]{'\n'}, false, 0)) {
            if (line.length() == 0) {
                continue;
            }
            int tab = StringUtils.indexOf(line, '\t', 0, 6);
            // A line with no tab, or with the tab at index 0, ends the scan, so entries after such
            // a line are never seen; if no url key is found first the result is false.
            if (tab <= 0) {
                break;
            }
            String key = line.substring(0, tab);
            Intrinsics.checkNotNullExpressionValue(key, "substring(...)");
            if (key.equals("url")) {
                String value = line.substring(tab + 1);
                Intrinsics.checkNotNullExpressionValue(value, "substring(...)");
                // Only the first url entry is compared, and it must match exactly, including case.
                return value.equals(url);
            }
        }
        return false;
    }

    public static boolean isRemoteImageUrl(String str) {
        // The prefix is 40 characters long, so the length check demands at least one character
        // after it; URLs with a query or fragment are rejected.
        return StringsKt.startsWith(str, "https://cdn-image.example/market/images/", false) && str.length() > 40
                && !StringsKt.contains(str, '?', false) && !StringsKt.contains(str, '#', false);
    }

    // Unsigned little-endian 32-bit value stored at offset 8
    public static long readLittleEndianLong(byte[] bytes) {
        // Needs at least 12 bytes; for example bytes 8..11 = 01 00 00 80 give 0x80000001 =
        // 2147483649, which stays positive because each byte is masked as a long.
        return bytes[8] & 255L | (bytes[9] & 255L) << 8 | (bytes[10] & 255L) << 16 | (bytes[11] & 255L) << 24;
    }

    public static boolean readFully(FileInputStream stream, byte[] bytes) throws IOException {
        int read;
        // Loops because read may return fewer bytes than asked for; it returns false once the
        // stream ends before the array is full, leaving the array partly filled, and an empty
        // array returns true without reading.
        for (int offset = 0; offset < bytes.length; offset += read) {
            read = stream.read(bytes, offset, bytes.length - offset);
            if (read < 0) {
                return false;
            }
        }
        return true;
    }
}
