package unnamed;

/**
 * A media track's format, as the decoder-reuse check hands it (old and new format of a {@link ResourceKey}).
 * Nothing in the build reads a field of it yet; two formats are the same object or differ.
 */
public final class ChunkInfo {
}
