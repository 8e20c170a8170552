package unnamed;

/**
 * The API route plan (ApiRoutePlan.toJson) that the host holds for one game session, which the
 * container of that game and session reads through GameHostBridge ("apiRoutePolicy").
 */
public final class ApiRoutePolicy {
    public final String gameId;
    public final String sessionId;
    public final String plan;

    public ApiRoutePolicy(String gameId, String sessionId, String plan) {
        this.gameId = gameId;
        this.sessionId = sessionId;
        this.plan = plan;
    }
}
