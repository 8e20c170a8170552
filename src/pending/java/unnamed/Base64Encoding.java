/*
 * A Base64 encoder over a caller-supplied 64-character alphabet with '=' padding. encodeBlock
 * handles whole 3-byte groups and leaves any 1- or 2-byte tail to the inherited encodeChunk.
 */
package unnamed;

import java.io.IOException;

public final class Base64Encoding extends Encoder {
    public Base64Encoding(String name, String alphabetChars) {
        this(new BaseEncodingAlphabet(alphabetChars.toCharArray(), name));
    }

    private Base64Encoding(BaseEncodingAlphabet baseEncodingAlphabet) {
        super(baseEncodingAlphabet, '=');
        // Rejects any alphabet that is not exactly 64 characters long.
        Checks.checkArgument(baseEncodingAlphabet.alphabet.length == 64);
    }

    @Override
    public final void encodeBlock(StringBuilder builder, byte[] input, int len) throws IOException {
        int i;
        int i2 = 0;
        // len must lie between 0 and input.length.
        Checks.checkPositionIndexes(0, len, input.length);
        while (true) {
            i = len - 3;
            if (i2 > i) {
                break;
            }
            int i3 = i2 + 2;
            // Three bytes form a 24-bit value that splits into four 6-bit alphabet indices. For
            // example, bytes 01 02 03 give 0x010203, which yields the indices 0, 16, 8 and 3.
            int i4 = (input[i3] & 255) | ((input[i2 + 1] & 255) << 8) | ((input[i2] & 255) << 16);
            char[] cArr = this.encodingAlphabet.alphabet;
            char[] cArr2 = this.encodingAlphabet.alphabet;
            builder.append(cArr[i4 >>> 18]);
            builder.append(cArr2[(i4 >>> 12) & 63]);
            builder.append(cArr2[(i4 >>> 6) & 63]);
            builder.append(cArr2[i4 & 63]);
            i2 += 3;
        }
        // For example, len 5 encodes one full group in the loop and hands the last 2 bytes to
        // encodeChunk.
        if (i2 < len) {
            encodeChunk(builder, input, i2, len - i2);
        }
    }
}
