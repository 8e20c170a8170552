/*
 * Encodes bytes as standard Base64 using the ALPHABET table, with '=' padding added to reach a
 * multiple of four output characters.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public abstract class Base64Encoder {

    public static final byte[] ALPHABET;

    static {
        // Makes sure ByteString is initialized before the alphabets are built.
        ByteString empty = ByteString.EMPTY;
        ALPHABET = ByteStringFactory.encodeUtf8("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/").data;
        // The URL-safe alphabet is built but not kept.
        ByteStringFactory.encodeUtf8("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_");
    }

    public static String encode(byte[] input) {
        Intrinsics.checkNotNullParameter(input, "<this>");
        byte[] map = ALPHABET;
        Intrinsics.checkNotNullParameter(map, "map");
        // Every three input bytes, including a final partial group, give four characters. Example:
        // 5 bytes give ((5+2)/3)*4 = 8, and empty input gives an empty string.
        byte[] result = new byte[((input.length + 2) / 3) * 4];
        int length = input.length;
        // i is the largest multiple of 3 not past the end; for 5 bytes it is 3, leaving 2 for the
        // tail.
        int i = length - (length % 3);
        int j = 0;
        int k = 0;

        while (j < i) {
            int b1 = input[j] & 0xFF;
            int b2 = input[j + 1] & 0xFF;
            int b3 = input[j + 2] & 0xFF;
            // The 24 bits of three bytes are split into four 6-bit table indices, high bits first.
            result[k]     = map[b1 >> 2];
            result[k + 1] = map[((b1 & 3) << 4) | (b2 >> 4)];
            result[k + 2] = map[((b2 & 15) << 2) | (b3 >> 6)];
            result[k + 3] = map[b3 & 63];
            j += 3;
            k += 4;
        }

        int remaining = input.length - i;
        // Byte 61 is ASCII '='. Example: the single byte 0x4D gives indices 19 and 16, so the
        // output is "TQ==".
        if (remaining == 1) {
            int b1 = input[j] & 0xFF;
            result[k]     = map[b1 >> 2];
            result[k + 1] = map[(b1 & 3) << 4];
            result[k + 2] = (byte) 61;
            result[k + 3] = (byte) 61;
        } else if (remaining == 2) {
            int b1 = input[j] & 0xFF;
            int b2 = input[j + 1] & 0xFF;
            result[k]     = map[b1 >> 2];
            result[k + 1] = map[((b1 & 3) << 4) | (b2 >> 4)];
            result[k + 2] = map[(b2 & 15) << 2];
            result[k + 3] = (byte) 61;
        }

        // The output holds only ASCII bytes, so decoding it as UTF-8 maps each byte to one
        // character.
        return new String(result, Charsets.UTF_8);
    }
}
