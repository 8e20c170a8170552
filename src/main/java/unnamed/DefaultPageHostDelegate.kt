package unnamed

import java.io.File

/**
 * The SCE game page's directories for the open APIs. The SCE engine keeps the game's own files
 * itself, so the page offers plain app directories and maps no game-side path.
 */
object DefaultPageHostDelegate : FileHelper {

    private fun dir(name: String): String = File(AppContextHolder.appContext.filesDir, name).path

    override fun getDataDir(): String = dir("sce_game_data")

    override fun getTargetDir(): String = dir("sce_game_usr")

    override fun getTempDir(): String = File(AppContextHolder.appContext.cacheDir, "sce_game_tmp").path

    override fun resolvePath(path: String?): String? = null
}
