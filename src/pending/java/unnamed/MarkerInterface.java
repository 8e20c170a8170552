/*
 * Declares no members of its own and only extends MergeableStore.
 */
package unnamed;

public interface MarkerInterface extends MergeableStore {
}
