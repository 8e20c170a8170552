package unnamed;

/**
 * Pairs a name with a byte array; the array is stored as given, not copied.
 */
public final class NamedBytes {

    public final String name;
    public final byte[] bytes;

    public NamedBytes(String name, byte[] bytes) {
        this.name = name;
        this.bytes = bytes;
    }
}
