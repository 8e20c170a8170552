package unnamed;

/**
 * A game process that stopSCEGame asks the main process to stop, with the game it runs. The
 * requests are collected under the manager lock and sent after it is released.
 */
public final class ProcessStopRequest {
    public final String processName;
    public final String appId;

    public ProcessStopRequest(String processName, String appId) {
        this.processName = processName;
        this.appId = appId;
    }
}
