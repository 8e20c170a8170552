package unnamed;

/**
 * One app-state change. eventType: 1 app_start, 2 app_background, 3 app_start_from_background,
 * 4 app_heartbeat. appState: 1 active, 2 inactive, 3 background. heartbeatType 0 means none.
 */
public final class AppStateEvent {
    public final int eventType;
    public final int appState;
    public final int sequence;
    public final int heartbeatType;

    public AppStateEvent(int eventType, int appState, int sequence, int heartbeatType) {
        this.eventType = eventType;
        this.appState = appState;
        this.sequence = sequence;
        this.heartbeatType = heartbeatType;
    }
}
