package unnamed

import java.io.File

/**
 * Whether path holds an unpacked game of this engine type ("instant": its game.json at the top;
 * another type: a directory that is not empty).
 */
fun String.isValidGameDir(path: String?): Boolean {
    if (path.isNullOrEmpty()) return false
    val dir = File(path)
    if (!dir.isDirectory) return false
    return if (this == "instant") File(dir, "game.json").isFile else !dir.list().isNullOrEmpty()
}
