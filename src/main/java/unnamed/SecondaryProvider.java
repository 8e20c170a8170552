package unnamed;

/**
 * The second provider of a ProviderPair; the first commit calls nothing on it.
 */
public interface SecondaryProvider {
}
