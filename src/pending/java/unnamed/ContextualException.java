package unnamed;

/**
 * Wraps a caught exception as its cause and carries a ChunkInfo with it.
 */
public final class ContextualException extends Exception {
    public final ChunkInfo errorInfo;

    public ContextualException(Exception exc, ChunkInfo chunkInfo) {
        super(exc);
        this.errorInfo = chunkInfo;
    }
}
