package unnamed;

/**
 * Engine lifecycle events the delegate dispatcher records, so an activity that registers late can
 * replay them.
 */
public enum BridgeEvent {
    READY,
    LAUNCHED,
    RELOAD,
    LAUNCH_FAILED,
    DESTROYED
}
