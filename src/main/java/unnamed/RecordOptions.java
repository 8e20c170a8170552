package unnamed;

/**
 * The options an InstalledMiniAppProcessor processes a record with; the first commit reads none of
 * them.
 */
public interface RecordOptions {
}
