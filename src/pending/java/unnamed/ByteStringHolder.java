/*
 * Holds a single ByteString reference in a final field.
 */
package unnamed;

public final class ByteStringHolder {

    public final ByteString bytes;

    public ByteStringHolder(ByteString bytes) {
        this.bytes = bytes;
    }
}
