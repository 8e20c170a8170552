package unnamed

import java.io.File

/**
 * Joins an SCE auto test's log files into its console.log: the files the debug-log helper prepared
 * for upload, then the .log files right under the app's files folder.
 */
internal object LogMerger {
    fun collectLogs(filesDir: File, runtimeFiles: List<String>?): List<File> {
        val local = filesDir.listFiles { file -> file.isFile && file.name.endsWith(".log") }
            ?.sortedBy { it.name }
            .orEmpty()
        return (runtimeFiles.orEmpty().map { File(it) } + local).distinctBy { it.absolutePath }
    }

    /**
     * Writes the files one after another, each under a header with its name (a file that cannot be
     * read is skipped), into a temporary file beside out; commit then puts it in out's place, which
     * the run's session does only while the run is current. True when out now holds the merge.
     */
    fun merge(logs: List<File>, out: File, commit: CommitHandler): Boolean {
        val temp = File(out.parentFile, out.name + ".tmp")
        val written = runCatching {
            out.parentFile?.mkdirs()
            temp.bufferedWriter().use { writer ->
                for (log in logs) {
                    if (!log.isFile || log.absolutePath == out.absolutePath) continue
                    val text = runCatching { log.readText() }.getOrNull() ?: continue
                    writer.write("==== ${log.name} ====\n")
                    writer.write(text)
                    if (!text.endsWith("\n")) writer.write("\n")
                }
            }
        }
        written.exceptionOrNull()?.let {
            ContainerLog.instance.e("SCEDradaBexAutoTest", "merge auto-test logs failed", it)
            temp.delete()
            return false
        }
        val replace: () -> Boolean = { (out.delete() || !out.exists()) && temp.renameTo(out) }
        val committed = commit.invoke(replace) == true
        if (!committed) temp.delete()
        return committed
    }
}
