package unnamed;

/**
 * Sends a heartbeat batch (HostBridge2 with the frames as primary and the JSON body as secondary)
 * and says whether sending is possible now. A refused or failed send throws with its code.
 */
public interface HeartbeatTransport {
    BridgeAdapter sendHeartbeat(HostBridge2 request) throws HeartbeatException;

    StatusResult getHeartbeatSupport();
}
