/*
 * Describes an encoding alphabet, deriving bits per character, chunk sizes in characters and
 * bytes, and a mask from the alphabet length. The two-argument constructor builds a 128-entry
 * ASCII reverse lookup that maps each character to its index and rejects non-ASCII or repeated
 * characters, stores it in paddingChars, and sets padding to false. Equality and hash use only the
 * characters and the padding flag, not the name.
 */
package unnamed;

import java.math.RoundingMode;
import java.util.Arrays;

public final class BaseEncodingAlphabet {
    public final int bitsPerChar;
    public final int bytesPerChunk;
    public final char[] alphabet;
    public final byte[] paddingChars;
    public final boolean padding;
    public final String name;
    public final int charsPerChunk;
    public final int mask;

    public BaseEncodingAlphabet(char[] cArr, String str) {
        this(str, cArr, buildLookupTable(cArr), false);
    }

    /**
     * Unused slots stay -1, so a slot already holding another value means a duplicate; e.g. for
     * "ABCD", 'A' maps to 0, 'D' to 3 and every other slot is -1.
     */
    private static byte[] buildLookupTable(char[] cArr) {
        byte[] bArr = new byte[128];
        Arrays.fill(bArr, (byte) -1);
        for (int i = 0; i < cArr.length; i++) {
            char c = cArr[i];
            boolean z = true;
            if (!(c < 128)) {
                throw new IllegalArgumentException(CoreUtils.formatTemplate("Non-ASCII character: %s", Character.valueOf(c)));
            }
            if (bArr[c] != -1) {
                z = false;
            }
            if (!z) {
                throw new IllegalArgumentException(CoreUtils.formatTemplate("Duplicate character: %s", Character.valueOf(c)));
            }
            bArr[c] = (byte) i;
        }
        return bArr;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof BaseEncodingAlphabet) {
            BaseEncodingAlphabet other = (BaseEncodingAlphabet) obj;
            if (this.padding == other.padding && Arrays.equals(this.alphabet, other.alphabet)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(this.alphabet) + (this.padding ? 1231 : 1237);
    }

    @Override
    public final String toString() {
        return this.name;
    }

    public BaseEncodingAlphabet(String str, char[] cArr, byte[] bArr, boolean z) {
        str.getClass();
        this.name = str;
        cArr.getClass();
        this.alphabet = cArr;
        try {
            int length = cArr.length;
            RoundingMode roundingMode = RoundingMode.UNNECESSARY;
            // Any ArithmeticException from log2Exact is rethrown as IllegalArgumentException
            // naming the length.
            this.bitsPerChar = AbstractTimeline.log2Exact(length);
        } catch (ArithmeticException e) {
            throw new IllegalArgumentException("Illegal alphabet length " + cArr.length, e);
        }
        // Example: with 6 bits (one trailing zero), charsPerChunk is 1 << 2 = 4 and bytesPerChunk
        // is 6 >> 1 = 3; with 5 bits they are 8 and 5.
        int iNumberOfTrailingZeros = Integer.numberOfTrailingZeros(this.bitsPerChar);
        this.charsPerChunk = 1 << (3 - iNumberOfTrailingZeros);
        this.bytesPerChunk = this.bitsPerChar >> iNumberOfTrailingZeros;
        this.mask = cArr.length - 1;
        this.paddingChars = bArr;
        boolean[] zArr = new boolean[this.charsPerChunk];
        for (int i3 = 0; i3 < this.bytesPerChunk; i3++) {
            RoundingMode roundingMode2 = RoundingMode.CEILING;
            zArr[AbstractTimeline.ceilDivide(i3 * 8, this.bitsPerChar)] = true;
        }
        this.padding = z;
    }
}
