/*
 * Writes one fixed set of keys into the "loaded-game" preferences, so each call replaces the
 * previous record instead of adding one, stamped with the wall-clock time of the call.
 */
package unnamed

import android.content.Context

/**
 * Records the last game loaded from the local cache (LoadResultDispatcher's "CACHE" results), in
 * the "loaded-game" preferences.
 */
object LoadedGameRecorder {
    fun record(
        miniAppId: String,
        versionId: Int,
        env: String?,
        packageId: Int,
        gameType: String?,
        loadedGameFilePath: String,
        tapTapGameId: String,
    ) {
        // Without an application context the record is skipped silently.
        val context = AppContextHolder2.mApplicationContext ?: return
        // apply commits in memory at once and writes to disk asynchronously.
        context.getSharedPreferences("loaded-game", Context.MODE_PRIVATE).edit()
            .putString("miniAppId", miniAppId)
            .putInt("versionId", versionId)
            .putString("env", env)
            .putInt("packageId", packageId)
            .putString("gameType", gameType)
            .putString("path", loadedGameFilePath)
            .putString("tapTapGameId", tapTapGameId)
            .putLong("loadedAt", System.currentTimeMillis())
            .apply()
    }
}
