package unnamed;

/**
 * Declares no members of its own. It only joins TrackContract and SourceProvider for subclasses.
 */
public abstract class AbstractTrack implements TrackContract, SourceProvider {
}
