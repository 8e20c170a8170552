package unnamed;

/**
 * The sink a SparseStore may be given; the first commit calls nothing on it.
 */
public interface SparseStoreSink {
}
