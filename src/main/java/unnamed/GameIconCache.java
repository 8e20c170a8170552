package unnamed;

import android.app.Activity;
import android.app.ActivityManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.util.LruCache;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The game containers' task label and icon: a container names its task after the game ("gameName")
 * with the game's icon ("gameIcon") once that icon has been loaded into this process's memory cache.
 * Launch extras prefetch the icon, so a later container of the same game shows it at once.
 */
public final class GameIconCache {
    /** Numbers the icon loads, as their failures are logged. */
    public static final AtomicLong sequence = new AtomicLong();

    // Bitmap bytes, 2 MiB at most.
    private static final LruCache<String, Bitmap> icons = new LruCache<String, Bitmap>(2097152) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    private static final ExecutorService loader = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "lite-game-icon");
        thread.setDaemon(true);
        return thread;
    });

    private GameIconCache() {
    }

    /** Names the activity's task after the game in extras, with its icon when already cached. */
    public static void applyExtras(Activity activity, Bundle extras) {
        if (extras == null) {
            return;
        }
        String name = extras.getString("gameName");
        if (name == null || name.trim().isEmpty()) {
            return;
        }
        String icon = extras.getString("gameIcon");
        Bitmap bitmap = icon == null ? null : icons.get(icon.trim());
        activity.setTaskDescription(new ActivityManager.TaskDescription(name, bitmap));
    }

    /** Starts loading the game icon of extras into the cache, unless it is blank or cached already. */
    public static void reportGameIcon(Bundle extras) {
        String icon = extras == null ? null : extras.getString("gameIcon");
        if (icon == null) {
            return;
        }
        String url = icon.trim();
        if (url.isEmpty() || icons.get(url) != null) {
            return;
        }
        long id = sequence.incrementAndGet();
        loader.execute(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                try (InputStream in = connection.getInputStream()) {
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    if (bitmap != null) {
                        icons.put(url, bitmap);
                    }
                } finally {
                    connection.disconnect();
                }
            } catch (Exception e) {
                Log.w("NshGame", "game_icon_load_failed:" + id + ":" + e.getClass().getSimpleName());
            }
        });
    }
}
