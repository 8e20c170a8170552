package unnamed

import android.content.Context
import androidx.room.Room
import com.taptap.instantgame.sdk.launcher.database.TapMiniAppDatabase

/** The main process's one mini_app_info_db.db, taken out of the merged MiniAppRuntimeHelper. */
object TapMiniAppDatabaseHolder {
    @Volatile
    @JvmField
    var database: TapMiniAppDatabase? = null

    fun getDatabase(context: Context): TapMiniAppDatabase {
        // The fast path reads the volatile companion field without locking. The field is read
        // again under the lock before building, so a racing caller does not build a second
        // database.
        val current = database
        if (current == null) {
            synchronized(this) {
                var created = database
                if (created == null) {
                    // The application context is used so the database does not keep the caller's
                    // Activity alive.
                    val builder = Room.databaseBuilder(
                        context.applicationContext,
                        TapMiniAppDatabase::class.java,
                        "mini_app_info_db.db"
                    )
                    builder.addMigrations(TapMiniAppMigration.MIGRATION_1_2, TapMiniAppMigration.MIGRATION_2_3)
                    // No migration required, and a downgrade drops the tables.
                    builder.fallbackToDestructiveMigration(false)
                    created = builder.build()
                    database = created
                }
                return created
            }
        }
        return current
    }
}
