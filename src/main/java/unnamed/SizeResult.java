package unnamed;

/**
 * The size of a game's cache: a known byte count (KnownBytes) or the reason it could not be
 * measured (SizeError).
 */
public interface SizeResult {
}
