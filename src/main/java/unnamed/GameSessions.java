package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher sessions alive in this process. A session joins when its host builds it and leaves
 * when the host closes, so process-wide notices reach only live sessions.
 */
public final class GameSessions {
    private static final List<HomeLaunchManager> sessions = new ArrayList<>();

    private GameSessions() {
    }

    public static void register(HomeLaunchManager session) {
        synchronized (sessions) {
            if (!sessions.contains(session)) {
                sessions.add(session);
            }
        }
    }

    public static void unregister(HomeLaunchManager session) {
        synchronized (sessions) {
            sessions.remove(session);
        }
    }
}
