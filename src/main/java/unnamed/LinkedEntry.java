package unnamed;

/**
 * The entry a Node links to as its next; the first commit calls nothing on it.
 */
public interface LinkedEntry {
}
