package unnamed;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fetches ahead what a game's launch will need, on one background thread, and keeps it by game id.
 * What was fetched for one account or consent state is not for the next: the host posts a reset
 * (PrefetchReset) when the account changes, privacy is withdrawn or the page closes.
 */
public final class GamePrefetcher {
    public static final GamePrefetcher instance = new GamePrefetcher();

    final Map<String, Object> prefetched = new ConcurrentHashMap<>();
    private final ExecutorService worker = Executors.newSingleThreadExecutor(runnable -> {
        final Thread thread = new Thread(runnable, "lite-game-prefetch");
        thread.setDaemon(true);
        return thread;
    });

    private GamePrefetcher() {
    }

    /** Runs the step after those posted before it. */
    public void post(Runnable step) {
        worker.execute(step);
    }

    void reset() {
        prefetched.clear();
    }
}
