package unnamed;

/**
 * Where a game cache directory stands: ready at its canonical base directory, without a location,
 * or unavailable for a reason.
 */
public interface DirectoryState {
}
