package unnamed;

import android.content.Context;
import android.os.Bundle;

/**
 * The game process's copy of the API route plan the host holds for its game and session, asked
 * for through the host call "apiRoutePolicy" when the game page binds its ids. A session the host
 * holds no plan for, or a plan that does not parse, leaves the empty plan.
 */
public final class ApiPolicyBinder {
    public static volatile ApiRoutePlan plan = ApiRoutePlan.EMPTY;

    private ApiPolicyBinder() {
    }

    public static void bind(Context context, String gameId, String sessionId) {
        Bundle extras = new Bundle();
        extras.putString("sessionId", sessionId);
        Bundle answer = HostCalls.callHost(context, "apiRoutePolicy", gameId, extras);
        ApiRoutePlan parsed = answer != null ? ApiRoutePlan.parse(answer.getString("plan")) : null;
        plan = parsed != null ? parsed : ApiRoutePlan.EMPTY;
    }
}
