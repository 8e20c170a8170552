/*
 * Encodes bytes as base-16 text over a 16-character alphabet. A 512-entry table is built once in
 * the constructor, so each byte costs two array lookups.
 */
package unnamed;

import java.io.IOException;

public final class HexEncoder extends Encoder {
    // Lookup table: high-nibble digit of byte i at [i], low-nibble digit at [i | 256]
    public final char[] digits;

    public HexEncoder(BaseEncodingAlphabet baseEncodingAlphabet) {
        super(baseEncodingAlphabet, null);
        char[] alphabet = baseEncodingAlphabet.alphabet;
        // An alphabet of any length other than 16 is rejected here.
        Checks.checkArgument(alphabet.length == 16);
        char[] table = new char[512];
        for (int i = 0; i < 256; i++) {
            table[i] = alphabet[i >>> 4];
            table[i | 256] = alphabet[i & 15];
        }
        this.digits = table;
    }

    @Override // unnamed.Encoder
    public final void encode(StringBuilder sb, byte[] bytes, int i) throws IOException {
        // Only the first i bytes are encoded, and an i outside 0..bytes.length is rejected; byte
        // 0xAB (171) appends digits[171] and digits[427], which are the alphabet's chars at index
        // 10 and 11.
        Checks.checkPositionIndexes(0, i, bytes.length);
        for (int index = 0; index < i; index++) {
            int value = bytes[index] & 255;
            ((Appendable) sb).append(this.digits[value]);
            ((Appendable) sb).append(this.digits[value | 256]);
        }
    }
}
