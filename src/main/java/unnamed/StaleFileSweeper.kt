package unnamed

import java.io.File
import java.io.IOException

/**
 * The start-up sweep of game files left in the files directory's "game-files" cache: a file not
 * touched for seven days goes, unless its name is listed in the cache's "keep" file (one name a
 * line). Entries that resolve outside the cache are skipped.
 */
object StaleFileSweeper {
    private const val MAX_AGE_MS = 7L * 24 * 60 * 60 * 1000

    fun findCacheDir(filesDir: File): File? =
        File(filesDir, "game-files").takeIf { it.isDirectory }

    fun loadExemptions(filesDir: File): Set<String> {
        val keep = File(File(filesDir, "game-files"), "keep")
        return try {
            if (keep.isFile) keep.readLines().map { it.trim() }.filter { it.isNotEmpty() }.toSet() else emptySet()
        } catch (ignored: IOException) {
            emptySet()
        }
    }

    fun resolveEntry(cacheDir: File, entry: File): File? =
        try {
            val file = entry.canonicalFile
            if (file.isFile && file.parentFile == cacheDir.canonicalFile) file else null
        } catch (ignored: IOException) {
            null
        }

    fun isExpired(file: File, exemptions: Set<String>, now: Long): Boolean =
        file.name != "keep" && file.name !in exemptions && now - file.lastModified() > MAX_AGE_MS
}
