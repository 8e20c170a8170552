package unnamed;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.jvm.functions.Function0;

/**
 * The process's record of its games' runtime: which mini-game sessions run, and who hears of a
 * runtime start or stop, a game switch or a resume. The launcher sessions put their hooks here;
 * the page listeners report what the containers do. The callback answers whether tracking may run
 * at all (the privacy consent), and nothing is recorded while it answers false.
 */
public final class GameTracker {
    /** A hook on one kind of runtime change, for a game and its session. */
    public interface Hook {
        void onEvent(String miniAppId, String sessionId);
    }

    private static final Object lock = new Object();
    private static Context appContext;
    private static Function0 callback;
    // session id -> mini-game id, in start order
    private static final Map<String, String> sessions = new LinkedHashMap<>();
    private static final List<Hook> startHooks = new CopyOnWriteArrayList<>();
    private static final List<Hook> stopHooks = new CopyOnWriteArrayList<>();
    private static final List<Hook> switchHooks = new CopyOnWriteArrayList<>();
    private static final List<Hook> resumeHooks = new CopyOnWriteArrayList<>();
    private static String lastAppId;

    private GameTracker() {
    }

    public static void init(Context context) {
        synchronized (lock) {
            if (appContext == null && context != null) {
                Context app = context.getApplicationContext();
                appContext = app != null ? app : context;
            }
        }
    }

    public static void setCallback(Function0 gate) {
        synchronized (lock) {
            callback = gate;
        }
    }

    public static TrackerSubscription addRuntimeStartHook(Hook hook) {
        return add(startHooks, hook);
    }

    public static TrackerSubscription addRuntimeStopHook(Hook hook) {
        return add(stopHooks, hook);
    }

    public static TrackerSubscription addGameSwitchHook(Hook hook) {
        return add(switchHooks, hook);
    }

    public static TrackerSubscription addGameResumeHook(Hook hook) {
        return add(resumeHooks, hook);
    }

    private static TrackerSubscription add(List<Hook> hooks, Hook hook) {
        hooks.add(hook);
        return () -> hooks.remove(hook);
    }

    /** A game's runtime started: a start for another game than the last one is also a switch. */
    public static void onRuntimeStarted(String miniAppId, String sessionId) {
        if (!allowed() || miniAppId == null || sessionId == null) {
            return;
        }
        boolean switched;
        synchronized (lock) {
            sessions.put(sessionId, miniAppId);
            switched = lastAppId != null && !lastAppId.equals(miniAppId);
            lastAppId = miniAppId;
        }
        if (switched) {
            fire(switchHooks, miniAppId, sessionId);
        }
        fire(startHooks, miniAppId, sessionId);
    }

    public static void onRuntimeStopped(String miniAppId, String sessionId) {
        if (sessionId == null) {
            return;
        }
        synchronized (lock) {
            if (sessions.remove(sessionId) == null) {
                return;
            }
        }
        fire(stopHooks, miniAppId, sessionId);
    }

    public static void onGameResumed(String miniAppId, String sessionId) {
        if (!allowed() || miniAppId == null || sessionId == null) {
            return;
        }
        fire(resumeHooks, miniAppId, sessionId);
    }

    public static void reportEngine(String miniAppId, String sessionId, String engine) {
        if (!allowed()) {
            return;
        }
        Log.i("NshGame", "game_engine:" + (engine == null ? "unknown" : engine));
    }

    /** The session ids tracked now. */
    public static List<String> collectSessions() {
        synchronized (lock) {
            return new ArrayList<>(sessions.keySet());
        }
    }

    /** Stops tracking these sessions; each one's stop hooks hear of it. */
    public static void clearSessions(List<String> sessionIds) {
        for (String sessionId : sessionIds) {
            String miniAppId;
            synchronized (lock) {
                miniAppId = sessions.get(sessionId);
            }
            onRuntimeStopped(miniAppId, sessionId);
        }
        synchronized (lock) {
            if (sessions.isEmpty()) {
                lastAppId = null;
            }
        }
    }

    private static boolean allowed() {
        Function0 gate;
        synchronized (lock) {
            gate = callback;
        }
        if (gate == null) {
            return true;
        }
        try {
            return Boolean.TRUE.equals(gate.invoke());
        } catch (Throwable e) {
            return false;
        }
    }

    private static void fire(List<Hook> hooks, String miniAppId, String sessionId) {
        for (Hook hook : hooks) {
            try {
                hook.onEvent(miniAppId, sessionId);
            } catch (Throwable e) {
                Log.w("NshGame", "tracker_hook_failed:" + e.getClass().getSimpleName());
            }
        }
    }
}
