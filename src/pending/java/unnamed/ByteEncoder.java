/*
 * Declares a byte encoder that pushes output to an acceptor, with a default that gathers
 * everything into a builder and wraps the built list as a result.
 */
package unnamed;

public interface ByteEncoder {

    void encodeInto(
            byte[] input,
            int start,
            int valueCount,
            NoTimeout inputEncoding,
            Acceptor checkArgument);

    // Encodes the first length bytes of data; start is not used.
    default EncodedResult encodeToBytes(
            int start,
            int length,
            byte[] data) {
        final CollectionBuilder consumer = ImmutableList2.builder();
        final MultiCallbackAdapter acceptor = new MultiCallbackAdapter(consumer, 28);
        // The builder is read only after encodeInto returns, so the result holds all output passed
        // on by the acceptor.
        this.encodeInto(data, 0, length, NoTimeout.UNSET, acceptor);
        return new ByteArrayResult(consumer.build());
    }

    /**
     * Does nothing by default; stateful implementations can override it.
     */
    default void reset() {
    }
}
