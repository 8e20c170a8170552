package unnamed;

import android.util.Log;

/**
 * Remembers one launched game in the analytics database, if the database is still the one the
 * task was queued for (same epoch, not closed). A failure is only logged: recording is best effort.
 */
public final class RecentGameTask implements Runnable {
    public final AnalyticsDatabase database;
    public final long epoch;
    public final String gameId;

    public RecentGameTask(AnalyticsDatabase database, long epoch, String gameId) {
        this.database = database;
        this.epoch = epoch;
        this.gameId = gameId;
    }

    @Override
    public void run() {
        if (gameId == null) {
            return;
        }
        // The write holds the lock, so close() cannot shut the database under it.
        synchronized (database.lock) {
            if (database.closed || database.closing || database.epoch != epoch) {
                return;
            }
            try {
                database.recordRecentGame(gameId, System.currentTimeMillis());
            } catch (RuntimeException e) {
                Log.w("NshGame", "recent_game_record_failed");
            }
        }
    }
}
