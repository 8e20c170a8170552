package unnamed;

import com.taptap.game.launcher.engine.instant.offline.database.ResourceDatabase;

/**
 * One mini app's open offline resource database (OfflineCacheRegistry): its url-to-md5 records and
 * the local file of each md5.
 */
public final class LocalPathDbHolder {
    public final String miniAppId;
    public final ResourceDatabase database;

    public LocalPathDbHolder(String miniAppId, ResourceDatabase database) {
        this.miniAppId = miniAppId;
        this.database = database;
    }
}
