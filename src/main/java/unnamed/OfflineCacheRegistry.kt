package unnamed

import android.content.Context
import androidx.room.Room
import com.taptap.game.launcher.engine.instant.offline.database.Md5ToPathDao
import com.taptap.game.launcher.engine.instant.offline.database.ResourceDatabase
import com.taptap.game.launcher.engine.instant.offline.database.UrlToMd5Dao
import java.util.concurrent.ConcurrentHashMap

/**
 * The offline resource index of each mini app (url to md5, md5 to local path), one ResourceDatabase
 * per mini app, opened on first use and kept open until the mini app's offline package is cleared.
 */
object OfflineCacheRegistry {
    private val databases = ConcurrentHashMap<String, ResourceDatabase>()

    private fun databaseName(miniAppId: String) = "offline_resource_$miniAppId.db"

    /** A mini app without an id has no index. */
    fun database(context: Context, miniAppId: String?): ResourceDatabase? {
        if (miniAppId.isNullOrEmpty()) {
            return null
        }
        return databases.computeIfAbsent(miniAppId) {
            Room.databaseBuilder(context.applicationContext, ResourceDatabase::class.java, databaseName(it)).build()
        }
    }

    fun resourceDao(context: Context, miniAppId: String?): UrlToMd5Dao? = database(context, miniAppId)?.urlToMd5Dao()

    fun localPathDao(context: Context, miniAppId: String?): Md5ToPathDao? = database(context, miniAppId)?.md5ToPathDao()

    /** Closes and deletes the mini app's index; the next use starts an empty one. */
    fun clear(context: Context, miniAppId: String) {
        databases.remove(miniAppId)?.close()
        context.deleteDatabase(databaseName(miniAppId))
    }
}
