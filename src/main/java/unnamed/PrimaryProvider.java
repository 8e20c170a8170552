package unnamed;

/**
 * The first provider of a ProviderPair; the first commit calls nothing on it.
 */
public interface PrimaryProvider {
}
