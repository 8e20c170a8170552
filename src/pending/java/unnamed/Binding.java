package unnamed;

/**
 * Holds an owner, a codec source and an index, none of which change after construction.
 */
public final class Binding {
    public final TileSource owner;
    public final CodecWrapper source;
    public final int index;

    public Binding(TileSource tileSource, CodecWrapper codecWrapper, int index, long unusedValue) {
        this.owner = tileSource;
        this.source = codecWrapper;
        this.index = index;
    }
}
