package unnamed;

/**
 * The outcome of processing an installed mini game's record (InstalledMiniAppProcessor); the first
 * commit reads none of it.
 */
public interface RecordResult {
}
