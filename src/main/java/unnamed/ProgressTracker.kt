package unnamed

/**
 * Adds up one offline download's progress over all its files: each url is registered with its
 * expected size before any download starts, downloads report their bytes as they come, and a file
 * finished or skipped counts whole. The listener gets the share done, from 0 to 1.
 */
class ProgressTracker(private val listener: (Float) -> Unit) {
    private val lock = Any()
    private val expected = LinkedHashMap<String, Long>()
    private val received = HashMap<String, Long>()

    fun register(url: String?, sizeBytes: Long?) {
        if (url.isNullOrEmpty()) return
        synchronized(lock) { expected[url] = maxOf(sizeBytes ?: 0L, 0L) }
    }

    fun notifyProgress(downloaded: Long, url: String?) {
        if (url.isNullOrEmpty()) return
        publish(synchronized(lock) {
            val size = expected[url] ?: return
            // A file never counts for more than its registered size
            received[url] = downloaded.coerceIn(0L, size)
            share()
        })
    }

    /** A failed file keeps the bytes it got; a finished one counts its whole size. */
    fun markDone(url: String?, success: Boolean) {
        if (url.isNullOrEmpty() || !success) return
        publish(synchronized(lock) {
            val size = expected[url] ?: return
            received[url] = size
            share()
        })
    }

    private fun share(): Float {
        val total = expected.values.sum()
        if (total <= 0L) return 0f
        return received.values.sum().toFloat() / total
    }

    private fun publish(value: Float) {
        // Outside the lock, so a listener that reads back cannot deadlock
        listener(value)
    }
}
