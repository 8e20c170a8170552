package unnamed

import android.app.ActivityManager
import android.app.ApplicationExitInfo
import android.content.Context
import java.util.Collections

/**
 * The members of the shared bridge helper that the built bridge calls read, the engine-error
 * parser MainActivity uses and the exit history the abnormal-exit ledger reads (the whole helper
 * waits in pending on its APM, Room and view pieces).
 */
abstract class BridgeUtils {

    companion object {
        // Set by the APM configuration for a sampled session; until then no bridge call is traced.
        @JvmField
        @Volatile
        var apmSampled: Boolean = false

        // Error names recognised as the prefix of a script error message
        @JvmField
        val KNOWN_ERROR_NAMES = arrayOf(
            "Error", "TypeError", "RangeError", "ReferenceError", "SyntaxError", "URIError",
            "EvalError", "AggregateError", "InternalError", "AbortError", "DOMException", "TimeoutError",
            "NotAllowedError", "SecurityError", "NetworkError", "QuotaExceededError", "AnalyticsError",
            "AnalyticsAppendTimeout", "ApiError"
        )

        @JvmStatic
        fun buildUnhandledRejectionEvent(text: String?): HashMap<String, Any>? {
            if (text.isNullOrEmpty()) {
                return null
            }

            // Everything after the first 65536 chars is ignored, including stack lines.
            val len = minOf(text.length, 65536)
            var headerStart = 0
            var headerEnd: Int

            // Skip leading newlines
            while (headerStart < len) {
                val c = text[headerStart]
                if (c == '\n' || c == '\r') {
                    headerStart++
                } else {
                    break
                }
            }

            // Find end of first line
            headerEnd = headerStart
            while (headerEnd < len) {
                val c = text[headerEnd]
                if (c == '\n' || c == '\r') {
                    break
                }
                headerEnd++
            }

            // Extract message from first line (max 1024 bytes UTF-8)
            val message = buildString {
                var bytes = 0
                var i = headerStart
                while (i < headerEnd) {
                    val cp = text.codePointAt(i)
                    // Each code point is counted as its UTF-8 length (1 to 4 bytes). The first
                    // code point that would pass 1024 bytes stops the copy and is not kept. With
                    // 1023 ASCII chars followed by 'é' (2 bytes), the total would reach 1025, so
                    // the 'é' is dropped.
                    bytes += when {
                        cp < 0x80 -> 1
                        cp < 0x800 -> 2
                        cp < 0x10000 -> 3
                        else -> 4
                    }
                    if (bytes > 1024) break
                    appendCodePoint(cp)
                    i += Character.charCount(cp)
                }
            }.trim()

            // Check for unhandled rejection prefix
            val source = if (message.startsWith("unhandled rejection: ")) {
                "unhandled_rejection"
            } else {
                "unhandled"
            }

            val cleanMessage = if (source == "unhandled_rejection") {
                // 21 is the length of "unhandled rejection: ".
                message.substring(21).trim()
            } else {
                message
            }

            // A message that is empty after removing the prefix produces no event.
            if (cleanMessage.isEmpty()) {
                return null
            }

            // Extract stack lines
            val stackLines = mutableListOf<String>()
            var stackPos = headerEnd
            var stackTotalBytes = 0

            // Only kept lines count toward the 32-line limit. Lines without "at " are scanned but
            // not counted.
            while (stackPos < len && stackLines.size < 32) {
                // Skip newlines
                while (stackPos < len) {
                    val c = text[stackPos]
                    if (c == '\n' || c == '\r') {
                        stackPos++
                    } else {
                        break
                    }
                }

                if (stackPos >= len) break

                // Find end of stack line
                val stackEnd = stackPos
                var searchPos = stackPos
                while (searchPos < len) {
                    val c = text[searchPos]
                    if (c == '\n' || c == '\r') {
                        break
                    }
                    searchPos++
                }

                // Extract trimmed line (max 512 bytes UTF-8)
                val line = buildString {
                    var bytes = 0
                    var i = stackEnd
                    while (i < searchPos) {
                        val cp = text.codePointAt(i)
                        bytes += when {
                            cp < 0x80 -> 1
                            cp < 0x800 -> 2
                            cp < 0x10000 -> 3
                            else -> 4
                        }
                        // A line is cut at 512 UTF-8 bytes before trimming and before the "at "
                        // test.
                        if (bytes > 512) break
                        appendCodePoint(cp)
                        i += Character.charCount(cp)
                    }
                }.trim()

                // Only keep lines starting with "at "
                if (line.startsWith("at ")) {
                    val lineBytes = run {
                        var bytes = 0
                        var i = 0
                        while (i < line.length) {
                            val cp = line.codePointAt(i)
                            bytes += when {
                                cp < 0x80 -> 1
                                cp < 0x800 -> 2
                                cp < 0x10000 -> 3
                                else -> 4
                            }
                            i += Character.charCount(cp)
                        }
                        bytes
                    }

                    // The extra byte accounts for the "\n" that joinToString puts between lines.
                    // The first line that would push the total past 6144 ends the whole stack, and
                    // that line is not kept.
                    stackTotalBytes += lineBytes + if (stackLines.isNotEmpty()) 1 else 0
                    if (stackTotalBytes > 6144) break
                    stackLines.add(line)
                }

                stackPos = searchPos
            }

            // Determine error name
            val name = when {
                cleanMessage.startsWith("the script was interrupted:") -> {
                    "ScriptTimeoutError"
                }

                cleanMessage.startsWith("the script ran out of memory") ||
                        "out of memory" == cleanMessage -> {
                    "OutOfMemoryError"
                }

                else -> {
                    val colonIdx = cleanMessage.indexOf(':')
                    // The colon must fall within the first 64 chars and not at index 0. The
                    // trimmed prefix must equal a listed name exactly, otherwise the name is "".
                    if (colonIdx > 0 && colonIdx <= 64) {
                        val prefix = cleanMessage.substring(0, colonIdx).trim()
                        KNOWN_ERROR_NAMES.find { it == prefix } ?: ""
                    } else {
                        ""
                    }
                }
            }

            // A message with no recognised name and no "at " lines is dropped, so a bare text is
            // never reported.
            if (name.isEmpty() && stackLines.isEmpty()) {
                return null
            }

            // Build response
            val eventMap = hashMapOf<String, Any>(
                "source" to source,
                "name" to name,
                "message" to cleanMessage,
                "stack" to stackLines.joinToString("\n")
            )

            return hashMapOf(
                "action" to "capture",
                "event" to eventMap
            )
        }

        @JvmStatic
        fun isUnhandledRejection(text: String?): Boolean {
            if (text == null) {
                return false
            }
            // Leading whitespace is skipped only within the first 64 characters
            val limit = Math.min(text.length, 64)
            var start = 0
            // Unlike buildUnhandledRejectionEvent, any whitespace is skipped here, not only
            // newlines.
            while (start < limit && Character.isWhitespace(text[start])) {
                start++
            }
            return text.startsWith("unhandled rejection: ", start)
        }

        @JvmStatic
        fun getAppExitInfos(context: Context?, pid: Int, maxNum: Int): List<Any> {
            if (context == null) {
                return Collections.emptyList()
            }
            // Any throwable, a missing service and an empty history all give an empty list.
            try {
                val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?
                    ?: return Collections.emptyList()
                val list = ExitInfoCompat.getHistoricalProcessExitReasons(am, pid, maxNum)
                if (list.isNullOrEmpty()) {
                    return Collections.emptyList()
                }
                val results = ArrayList<Any>(list.size)
                @Suppress("UNCHECKED_CAST")
                for (info in list as List<ApplicationExitInfo?>) {
                    // Null entries are skipped, so the result may be shorter than the reported
                    // list.
                    if (info == null) continue
                    results.add(
                        ExitInfoRecord(
                            info.pid,
                            info.processName,
                            info.reason,
                            info.status,
                            info.importance,
                            info.timestamp,
                            info.pss,
                            info.rss,
                            info.description,
                            info
                        )
                    )
                }
                return results
            } catch (e: Throwable) {
                return Collections.emptyList()
            }
        }
    }
}
