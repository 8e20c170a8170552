/*
 * Receives cue groups; handling tracks is optional because onTracks does nothing by default.
 */
package unnamed;

public interface CueListener {
    default void onTracks(DefaultValues2 tracks) {
    }

    void onCues(ElementSorter cueGroup);
}
