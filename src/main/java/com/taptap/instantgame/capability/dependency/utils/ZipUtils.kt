package com.taptap.instantgame.capability.dependency.utils

import java.io.File
import java.io.IOException
import java.util.zip.ZipInputStream

/** Unpacks a game package (a zip) into its game directory. */
object ZipUtils {

    /**
     * Extracts every entry of [zipFile] under [destDir] and returns the files written. An entry
     * whose path leads outside [destDir] fails the whole unzip, as does any read or write error.
     */
    @Throws(IOException::class)
    fun unzipFile(zipFile: File?, destDir: File): List<File> {
        if (zipFile == null || !zipFile.isFile) {
            throw IOException("zip file not found: $zipFile")
        }
        if (!destDir.isDirectory && !destDir.mkdirs()) {
            throw IOException("cannot create ${destDir.path}")
        }
        val root = destDir.canonicalFile
        val written = ArrayList<File>()
        ZipInputStream(zipFile.inputStream().buffered()).use { zip ->
            while (true) {
                val entry = zip.nextEntry ?: break
                val target = File(root, entry.name).canonicalFile
                if (target != root && !target.path.startsWith(root.path + File.separator)) {
                    throw IOException("zip entry outside target: ${entry.name}")
                }
                if (entry.isDirectory) {
                    if (!target.isDirectory && !target.mkdirs()) {
                        throw IOException("cannot create ${target.path}")
                    }
                } else {
                    val parent = target.parentFile
                    if (parent != null && !parent.isDirectory && !parent.mkdirs()) {
                        throw IOException("cannot create ${parent.path}")
                    }
                    target.outputStream().use { zip.copyTo(it) }
                    written.add(target)
                }
                zip.closeEntry()
            }
        }
        return written
    }
}
