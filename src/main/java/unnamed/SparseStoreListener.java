package unnamed;

/**
 * The listener a SparseStore may be given; the first commit calls nothing on it.
 */
public interface SparseStoreListener {
}
