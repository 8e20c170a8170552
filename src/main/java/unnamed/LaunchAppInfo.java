package unnamed;

/**
 * The game a launch asks admission for (AppHost.checkAdmission): its id and the page entry point
 * the launch came from.
 */
public final class LaunchAppInfo {
    public final String gameId;
    public final String entryPoint;

    public LaunchAppInfo(String gameId, String entryPoint) {
        this.gameId = gameId;
        this.entryPoint = entryPoint;
    }
}
