package unnamed;

import android.content.Context;

import androidx.room.Room;

import com.taptap.game.launcher.engine.instant.offline.database.Md5ToPathDao;
import com.taptap.game.launcher.engine.instant.offline.database.ResourceDatabase;
import com.taptap.game.launcher.engine.instant.offline.database.UrlToMd5Dao;

import java.util.HashMap;

/**
 * The offline resources of each mini app (an instant game's remote resources stored for play
 * without network): one resource database per app, opened on first use and kept open. The url
 * records say which md5 a resource url has, the path records where the file of an md5 lies.
 */
public final class OfflineCacheRegistry {
    public static final OfflineCacheRegistry instance = new OfflineCacheRegistry();

    private final HashMap<String, LocalPathDbHolder> holders = new HashMap<>();

    private OfflineCacheRegistry() {
    }

    /** The database's file name; null for an id that could leave the database folder. */
    static String databaseName(String miniAppId) {
        if (miniAppId == null || miniAppId.trim().isEmpty() || miniAppId.equals(".") || miniAppId.equals("..")
                || miniAppId.indexOf('/') >= 0 || miniAppId.indexOf('\\') >= 0 || miniAppId.indexOf('\0') >= 0) {
            return null;
        }
        return "mini_game_offline_resource_" + miniAppId + ".db";
    }

    /** The app's database, opened on first use; null for an unusable id. */
    public final synchronized LocalPathDbHolder open(Context context, String miniAppId) {
        LocalPathDbHolder holder = holders.get(miniAppId);
        if (holder != null) {
            return holder;
        }
        String name = databaseName(miniAppId);
        if (name == null || context == null) {
            return null;
        }
        ResourceDatabase database = Room.databaseBuilder(context.getApplicationContext(), ResourceDatabase.class, name)
                .fallbackToDestructiveMigration(false)
                .build();
        holder = new LocalPathDbHolder(miniAppId, database);
        holders.put(miniAppId, holder);
        return holder;
    }

    public final LocalPathDbHolder findResourceHolder(Context context, String miniAppId) {
        return open(context, miniAppId);
    }

    public final LocalPathDbHolder findLocalPathHolder(Context context, String miniAppId) {
        return open(context, miniAppId);
    }

    public static UrlToMd5Dao resourceDao(Context context, String miniAppId) {
        LocalPathDbHolder holder = instance.open(context, miniAppId);
        return holder == null ? null : holder.database.urlToMd5Dao();
    }

    public static Md5ToPathDao localPathDao(Context context, String miniAppId) {
        LocalPathDbHolder holder = instance.open(context, miniAppId);
        return holder == null ? null : holder.database.md5ToPathDao();
    }

    /** Closes the app's database if it is open; the next use opens it again. */
    public static void clearCache(String miniAppId) {
        LocalPathDbHolder holder;
        synchronized (instance) {
            holder = instance.holders.remove(miniAppId);
        }
        if (holder != null) {
            holder.database.close();
        }
    }

    /** Forgets the app's offline resources: its database is closed and deleted. */
    public static void clear(Context context, String miniAppId) {
        clearCache(miniAppId);
        String name = databaseName(miniAppId);
        if (name != null && context != null) {
            context.getApplicationContext().deleteDatabase(name);
        }
    }
}
