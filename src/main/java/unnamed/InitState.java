package unnamed;

/**
 * The ad SDK's initialization state as NshAdsManager keeps it. The order is read by ordinal:
 * not started, initializing, ready, failed (a retry is allowed after the manager's retry time).
 */
public enum InitState {
    NOT_STARTED,
    INITIALIZING,
    READY,
    FAILED
}
