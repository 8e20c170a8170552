package unnamed;

/**
 * Declares no members of its own. It only joins TrackContract and Provider2 for subclasses.
 */
public abstract class AbstractTrack implements TrackContract, Provider2 {
}
