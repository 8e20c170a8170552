package unnamed

import java.io.File

/**
 * Removes what an interrupted game file write leaves in the files directory's "game-files"
 * cache: its ".part" and ".tmp" files. Called only while no game runs.
 */
object OrphanGameFiles {
    fun clean(filesDir: File) {
        val dir = File(filesDir, "game-files")
        dir.listFiles()?.forEach { file ->
            if (file.isFile && (file.name.endsWith(".part") || file.name.endsWith(".tmp"))) {
                file.delete()
            }
        }
    }
}
