/*
 * Interface extending PlaybackState2 with no members of its own.
 */
package unnamed;

public interface Tagged extends PlaybackState2 {
}
