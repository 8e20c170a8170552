/*
 * Supplies a Source to callers through a single getter.
 */
package unnamed;

public interface SourceProvider {
   Source getSource();
}
