/*
 * Every operation maps a game path onto a file under one root directory through resolve, which
 * returns null for any path that leaves the root, so each operation first resolves and fails with
 * an invalid-path message on null. The operation then checks the file's state and calls its
 * callback once, on the calling thread, before it returns. Text passes through decode and encode,
 * which choose base64, hex or a charset from the encoding name. Only
 * checkH5GameFileSystemAvailable and a recursive mkdir create the root, so a top-level writeFile
 * before either fails with "no such directory".
 */
package com.taptap.instantgame.capability.openapis.file

import android.content.Context
import android.util.Base64
import java.io.File
import java.io.RandomAccessFile
import java.nio.charset.Charset

/**
 * The H5 game's own file area (under the app's files dir) behind H5FileSystemManager: paths from
 * the game are taken relative to that root, and every call answers through its callback.
 */
class H5FileSystemInternal(context: Context) {

    private val root = File(context.filesDir, "h5_game_fs")

    fun checkH5GameFileSystemAvailable(): CheckFileSystemResult {
        if (root.isDirectory || root.mkdirs()) {
            return CheckFileSystemResult(true, null)
        }
        return CheckFileSystemResult(false, "cannot create ${root.path}")
    }

    fun writeFile(filePath: String, data: String, encoding: String, callback: (Boolean, String?) -> Unit) {
        val file = resolve(filePath) ?: return callback(false, "invalid filePath")
        val bytes = try {
            decode(data, encoding)
        } catch (e: IllegalArgumentException) {
            // A malformed base64 or hex string ends here, before anything is written
            // (NumberFormatException is an IllegalArgumentException).
            return callback(false, "unsupported data for encoding $encoding")
        }
        // writeFile never creates directories, so writing "a/b.txt" needs an earlier mkdir of "a".
        val parent = file.parentFile
        if (parent == null || !parent.isDirectory) {
            return callback(false, "no such directory")
        }
        runCatching { file.writeBytes(bytes) }
            .onSuccess { callback(true, null) }
            .onFailure { callback(false, it.message) }
    }

    fun readFile(
        filePath: String,
        encoding: String,
        position: Int,
        length: Int?,
        callback: (Boolean, String?, ReadFileResult?) -> Unit
    ) {
        val file = resolve(filePath) ?: return callback(false, "invalid filePath", null)
        if (!file.isFile) {
            return callback(false, "no such file", null)
        }
        // Example: with size 10 and position 4, no length gives count 6 and reads bytes 4 to 9. A
        // length of 7 at position 4 would end at 11, past 10, and is refused. With no length, a
        // position past the end makes count negative and is refused too.
        val size = file.length()
        // Without a length the rest of the file from position is read.
        val count = length?.toLong() ?: (size - position)
        if (position < 0 || count < 0 || position + count > size) {
            return callback(false, "position or length out of range", null)
        }
        runCatching {
            RandomAccessFile(file, "r").use { raf ->
                val bytes = ByteArray(count.toInt())
                raf.seek(position.toLong())
                raf.readFully(bytes)
                encode(bytes, encoding)
            }
        }.onSuccess { callback(true, null, ReadFileResult(it)) }
            .onFailure { callback(false, it.message, null) }
    }

    fun unlink(filePath: String, callback: (Boolean, String?) -> Unit) {
        val file = resolve(filePath) ?: return callback(false, "invalid filePath")
        when {
            !file.exists() -> callback(false, "no such file")
            file.isDirectory -> callback(false, "operation not permitted, is a directory")
            file.delete() -> callback(true, null)
            else -> callback(false, "delete failed")
        }
    }

    fun mkdir(dirPath: String, recursive: Boolean, callback: (Boolean, String?) -> Unit) {
        val dir = resolve(dirPath) ?: return callback(false, "invalid dirPath")
        when {
            // An existing path fails whether it is a file or a directory. This includes the root
            // itself when the path is empty or "/", and any false from mkdir or mkdirs is reported
            // as a missing parent.
            dir.exists() -> callback(false, "file already exists")
            (if (recursive) dir.mkdirs() else dir.mkdir()) -> callback(true, null)
            else -> callback(false, "no such parent directory")
        }
    }

    fun rmdir(dirPath: String, recursive: Boolean, callback: (Boolean, String?) -> Unit) {
        val dir = resolve(dirPath) ?: return callback(false, "invalid dirPath")
        when {
            !dir.isDirectory -> callback(false, "no such directory")
            // resolve lets the root itself through for an empty path or "/", so this guard keeps
            // rmdir from removing the whole game area.
            dir == root.canonicalFile -> callback(false, "operation not permitted")
            // When listing fails, list() gives null, which counts as empty, and delete() decides.
            !recursive && !dir.list().isNullOrEmpty() -> callback(false, "directory not empty")
            (if (recursive) dir.deleteRecursively() else dir.delete()) -> callback(true, null)
            else -> callback(false, "delete failed")
        }
    }

    /** Null for a path that leaves the game's root. */
    private fun resolve(path: String): File? {
        // Leading slashes are dropped, so "/a/b" means root/a/b. canonicalFile then folds "..", so
        // "a/../../x" lands beside the root and is refused.
        val file = File(root, path.trimStart('/')).canonicalFile
        val base = root.canonicalFile
        // The separator in the prefix keeps a sibling such as h5_game_fs2 from passing as inside
        // h5_game_fs.
        return if (file == base || file.path.startsWith(base.path + File.separator)) file else null
    }

    private fun decode(data: String, encoding: String): ByteArray = when (encoding.lowercase()) {
        FileEncodingType.BASE64 -> Base64.decode(data, Base64.DEFAULT)
        // Two hex digits make one byte: "0aff" gives 0x0a and 0xff.
        FileEncodingType.HEX -> ByteArray(data.length / 2) { data.substring(it * 2, it * 2 + 2).toInt(16).toByte() }
        else -> data.toByteArray(charset(encoding))
    }

    private fun encode(bytes: ByteArray, encoding: String): String = when (encoding.lowercase()) {
        FileEncodingType.BASE64 -> Base64.encodeToString(bytes, Base64.NO_WRAP)
        FileEncodingType.HEX -> bytes.joinToString("") { "%02x".format(it) }
        else -> String(bytes, charset(encoding))
    }

    /**
     * Names not matched here, unknown ones included, fall back to UTF-8 rather than failing.
     */
    private fun charset(encoding: String): Charset = when (encoding.lowercase()) {
        FileEncodingType.ASCII -> Charsets.US_ASCII
        FileEncodingType.LATIN1, FileEncodingType.BINARY -> Charsets.ISO_8859_1
        FileEncodingType.UCS2, FileEncodingType.UCS_2, FileEncodingType.UTF16LE, FileEncodingType.UTF_16LE -> Charsets.UTF_16LE
        else -> Charsets.UTF_8
    }
}
