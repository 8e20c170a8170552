/*
 * Typed wrapper around a ChunkInfo whose getType always returns the same fixed constant.
 */
package unnamed;

public final class TypedBox implements Typed {
    public final ChunkInfo payload;

    public TypedBox(ChunkInfo chunkInfo) {
        this.payload = chunkInfo;
    }

    @Override // unnamed.Typed
    public final int getType() {
        return 1718776947;
    }
}
