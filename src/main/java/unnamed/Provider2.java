package unnamed;

/**
 * Supplies a Source to callers.
 */
public interface Provider2 {
   Source getSource();
}
