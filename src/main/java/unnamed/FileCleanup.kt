package unnamed

import java.io.File
import java.io.IOException

/** Deletes a path under a root at start-up; a link is removed, never followed. */
object FileCleanup {
    fun delete(root: File, relativePath: String, recursive: Boolean): Boolean {
        val target = File(root, relativePath)
        if (!target.exists()) return false
        return try {
            deleteFile(target, recursive)
        } catch (ignored: IOException) {
            false
        }
    }

    private fun deleteFile(file: File, recursive: Boolean): Boolean {
        // Only a real directory is entered: a link's canonical path differs from its canonical
        // parent's entry of the same name, while a link or dot segment above it changes neither.
        if (recursive && file.isDirectory && file.canonicalFile == File(file.parentFile?.canonicalFile, file.name)) {
            file.listFiles()?.forEach { deleteFile(it, true) }
        }
        return file.delete()
    }
}
