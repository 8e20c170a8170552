package unnamed;

/**
 * Where an SCE game's launch stands in its activity: waiting for the load result, waiting for the
 * engine's launched event, waiting for the engine's bootstrap, started, or failed. Each engine
 * event is accepted only in the one status that waits for it.
 */
public enum LaunchStatus {
    AWAITING_LAUNCH_REQUEST,
    AWAITING_ENGINE_LAUNCHED,
    PENDING_BOOTSTRAP,
    SUCCESS,
    FAILURE
}
