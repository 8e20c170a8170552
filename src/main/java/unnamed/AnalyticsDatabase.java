package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The host's local analytics database (recently launched games). Writes run one at a time on its
 * own executor. The epoch changes whenever the database is closed, so a task queued for an earlier
 * epoch finds out and does nothing.
 */
public final class AnalyticsDatabase extends SQLiteOpenHelper {
    static final String NAME = "lite_analytics.db";
    /** How many recent games are kept; older ones are dropped on each write. */
    static final int RECENT_GAMES_KEPT = 50;

    public final Object lock = new Object();
    public volatile boolean closed;
    public volatile boolean closing;
    public volatile long epoch;
    public final ExecutorService executor =
            Executors.newSingleThreadExecutor(r -> Threads.newThread(r, "lite-analytics-db", true));

    public AnalyticsDatabase(Context context) {
        super(context.getApplicationContext(), NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE recent_games (game_id TEXT PRIMARY KEY, launched_at INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Records the game as launched now; runs on the executor. */
    void recordRecentGame(String gameId, long launchedAt) {
        final SQLiteDatabase db = getWritableDatabase();
        final ContentValues values = new ContentValues();
        values.put("game_id", gameId);
        values.put("launched_at", launchedAt);
        db.beginTransaction();
        try {
            db.insertWithOnConflict("recent_games", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            db.execSQL("DELETE FROM recent_games WHERE game_id NOT IN (SELECT game_id FROM recent_games"
                    + " ORDER BY launched_at DESC LIMIT ?)", new Object[]{RECENT_GAMES_KEPT});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void close() {
        synchronized (lock) {
            if (closed) {
                return;
            }
            closing = true;
            epoch++;
        }
        executor.shutdown();
        super.close();
        synchronized (lock) {
            closed = true;
            closing = false;
        }
    }
}
