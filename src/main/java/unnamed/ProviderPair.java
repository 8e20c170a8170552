/*
 * Pairs a PrimaryProvider with a SecondaryProvider behind two getters.
 */
package unnamed;

public interface ProviderPair {
    PrimaryProvider getFirstProvider();

    SecondaryProvider getSecondProvider();
}
