package unnamed;

/**
 * Takes a refresh that is still current: commit(false) after a staged apply, commit(true) for a
 * refresh committed without staging.
 */
public interface RefreshSink {
    void commit(boolean direct);
}
