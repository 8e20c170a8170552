/*
 * Static helpers for a game host: they pick a runtime from application meta-data, read Bundle
 * values, size directories, sync a mini-app row through a DAO, handle window and memory-trim
 * flags, close resources, and turn script error text into a capture event. The helpers share no
 * state with each other, and none depends on another being called first. The longest path is
 * buildUnhandledRejectionEvent. It splits raw error text into a header message, a bounded list of
 * stack frames and an error name, each limited by UTF-8 byte or count budgets, then wraps them in
 * a nested map.
 */
package unnamed

import android.app.ActivityManager
import android.app.ApplicationExitInfo
import android.content.ComponentCallbacks2
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.os.BaseBundle
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.Surface
import android.view.View
import android.view.Window
import androidx.core.view.WindowCompat
import com.taptap.game.launcher.database.TapMiniAppDbInfo
import com.taptap.instantgame.sdk.launcher.database.MiniAppInfoDao
import com.taptap.lite.R
import java.io.Closeable
import java.io.File
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Proxy
import java.util.Collections
import java.util.Locale
import java.util.concurrent.RejectedExecutionException
import org.json.JSONObject
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

abstract class BridgeUtils : ug1 {

    companion object {
        /**
         * Volatile, so a value written on one thread is visible to readers on other threads
         * without locking. It stays null until something assigns it.
         */
        @JvmField
        @Volatile
        var apmSessionId: String? = null

        /**
         * False until a writer sets it, and volatile for the same cross-thread visibility.
         */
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

        /**
         * Any failure reading the package info or the string is swallowed to null. A missing
         * meta-data bundle, a missing key or a thrown lookup error therefore all reach the first
         * rejection case below. The result is logged before it is returned.
         */
        @JvmStatic
        fun readRuntimeConfig(context: Context): Any {
            val appContext = context.applicationContext
            val metaData = runCatching {
                val packageManager = appContext.packageManager
                val appInfo = packageManager.getApplicationInfo(
                    appContext.packageName,
                    PackageManager.GET_META_DATA
                )
                appInfo.metaData
            }.getOrNull()
            val selectorValue = if (metaData != null) {
                runCatching {
                    metaData.getString("com.dirichlet.taptaplite.DRADABEX_RUNTIME")
                }.getOrNull()
            } else {
                null
            }
            // Trimming and lower-casing with Locale.ROOT make the match independent of device
            // locale, so " SelfBuilt " becomes "selfbuilt". Null collapses to an empty string.
            val selector = selectorValue
                ?.trim()
                ?.lowercase(Locale.ROOT)
                ?: ""
            val expected = "selfbuilt".trim().lowercase(Locale.ROOT)
            // Cases are tried in order. An empty selector gives a rejection carrying only the key.
            // Any other unequal value gives "selector_mismatch", so "abc" is rejected with that
            // reason. An equal value is then mapped by name, and an unlisted one becomes
            // "unknown_value".
            val result = when {
                selector.isEmpty() || expected.isEmpty() -> {
                    RejectedRuntime(
                        mapOf(
                            "key" to "com.dirichlet.taptaplite.DRADABEX_RUNTIME"
                        )
                    )
                }
                selector != expected -> {
                    RejectedRuntime(
                        mapOf(
                            "key" to "com.dirichlet.taptaplite.DRADABEX_RUNTIME",
                            "reason" to "selector_mismatch"
                        )
                    )
                }
                else -> {
                    when (selector) {
                        "original" -> OriginalRuntime
                        "selfbuilt" -> SelfBuiltRuntime
                        else -> {
                            RejectedRuntime(
                                mapOf(
                                    "key" to "com.dirichlet.taptaplite.DRADABEX_RUNTIME",
                                    "reason" to "unknown_value"
                                )
                            )
                        }
                    }
                }
            }
            // The when covers the three result types, and only the rejected case logs at warning
            // level.
            when (result) {
                is OriginalRuntime -> Log.i("NshGame", "dradabex_runtime_selected:original=true")
                is SelfBuiltRuntime -> Log.i("NshGame", "dradabex_runtime_selected:selfbuilt=true")
                is RejectedRuntime -> Log.w("NshGame", "dradabex_runtime_rejected:code=runtime_config_invalid")
            }
            return result
        }

        /**
         * Returns null for a null bundle, an absent key, a key stored with a null value, or any
         * exception thrown while reading, so callers cannot tell these cases apart.
         */
        @JvmStatic
        fun getBundleValue(bundle: Bundle?, key: String): Any? {
            if (bundle == null) {
                return null
            }
            return runCatching {
                if (!bundle.containsKey(key)) {
                    null
                } else {
                    bundle.get(key)
                }
            }.getOrNull()
        }

        @JvmStatic
        fun dirSize(path: String): Long {
            // listFiles returns null for a path that is not a readable directory. That counts as
            // 0, so passing a plain file's path gives 0 rather than its length.
            val files = File(path).listFiles()
            var result: Long = 0
            if (files != null) {
                for (file in files) {
                    // Files add their length and subdirectories recurse; directory entries
                    // themselves add nothing.
                    result += if (file.isFile) file.length() else dirSize(file.absolutePath)
                }
            }
            return result
        }

        @JvmStatic
        suspend fun updateDbInfo(dao: MiniAppInfoDao, info: TapMiniAppDbInfo) {
            // The row is looked up by miniAppId, versionId, env and packageId only; dir and
            // gameType are compared afterwards.
            val existing = dao.loadMiniAppInfo(
                info.miniAppId,
                info.versionId,
                info.env,
                info.packageId
            )
            if (existing != null && (existing.dir != info.dir || existing.gameType != info.gameType)) {
                // A row whose dir or gameType changed is deleted (with its full packages) before
                // the new info is written. An unchanged or missing row is only written.
                dao.deleteMiniAppInfo(existing)
            }
            dao.saveMiniAppInfo(info)
        }

        @JvmStatic
        fun layoutBehindSystemBars(window: Window) {
            // From Android R onward, WindowCompat switches off system-window fitting and the
            // method returns before touching the older flags.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                WindowCompat.setDecorFitsSystemWindows(window, false)
                return
            }
            val decorView = window.decorView
            // The flags are ORed into the current value, so flags already set survive. The LAYOUT_
            // flags let content draw under the status and navigation bars without hiding them, and
            // LAYOUT_STABLE keeps insets steady as bars appear and disappear.
            val sysUiVis = decorView.systemUiVisibility or
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            decorView.systemUiVisibility = sysUiVis
        }

        /**
         * True only for these four levels; others, such as TRIM_MEMORY_UI_HIDDEN or
         * TRIM_MEMORY_BACKGROUND, return false.
         */
        @JvmStatic
        fun isHandledTrimLevel(level: Int): Boolean =
            level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW ||
                    level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL ||
                    level == ComponentCallbacks2.TRIM_MEMORY_MODERATE ||
                    level == ComponentCallbacks2.TRIM_MEMORY_COMPLETE

        /**
         * Mirrors try-with-resources. With no prior cause, a close failure propagates. With a
         * cause, the close failure is attached to it as suppressed and not thrown, so the caller
         * can rethrow the original. A null closeable does nothing.
         */
        @JvmStatic
        fun closeFinally(closeable: Closeable?, cause: Throwable?) {
            when {
                closeable == null -> {
                }

                cause == null -> closeable.close()
                else -> try {
                    closeable.close()
                } catch (closeException: Throwable) {
                    cause.addSuppressed(closeException)
                }
            }
        }

        /**
         * Returns null for null or empty text, for an empty message, or when neither a known name
         * nor any stack frame is found. Otherwise it returns a map with action "capture" and the
         * event map.
         */
        @JvmStatic
        fun buildUnhandledRejectionEvent(text: String?): HashMap<String, Any>? {
            if (text.isNullOrEmpty()) {
                return null
            }

            // Only the first 65536 chars are scanned. All indices below are char indices, and
            // surrogate pairs are stepped over with Character.charCount.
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
                // Bytes are counted per code point using UTF-8 widths. The code point that would
                // push the total past 1024 is dropped along with the rest of the line: 341
                // three-byte chars use 1023 bytes, and the 342nd would reach 1026, so 341 are
                // kept.
                var bytes = 0
                var i = headerStart
                while (i < headerEnd) {
                    val cp = text.codePointAt(i)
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

            // 21 is the length of "unhandled rejection: ", so "unhandled rejection: TypeError: x"
            // leaves "TypeError: x".
            val cleanMessage = if (source == "unhandled_rejection") {
                message.substring(21).trim()
            } else {
                message
            }

            if (cleanMessage.isEmpty()) {
                return null
            }

            // Extract stack lines
            val stackLines = mutableListOf<String>()
            // Frame scanning starts at the line break that ended the header, or at len if the
            // header ran to the end.
            var stackPos = headerEnd
            var stackTotalBytes = 0

            // At most 32 frames are kept. Lines that do not start with "at " are skipped and do
            // not count toward the 32.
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
                        // A long frame is truncated at 512 UTF-8 bytes before trimming, so it is
                        // kept shortened rather than dropped.
                        if (bytes > 512) break
                        appendCodePoint(cp)
                        i += Character.charCount(cp)
                    }
                }.trim()

                // Only keep lines starting with "at "
                if (line.startsWith("at ")) {
                    // Re-measures the trimmed line, which can be shorter than the byte count
                    // reached while cutting.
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

                    // The extra byte per frame after the first accounts for the "\n" joinToString
                    // inserts. The first frame that would take the total past 6144 ends scanning,
                    // even if later shorter frames would fit.
                    stackTotalBytes += lineBytes + if (stackLines.isNotEmpty()) 1 else 0
                    if (stackTotalBytes > 6144) break
                    stackLines.add(line)
                }

                stackPos = searchPos
            }

            // Determine error name
            val name = when {
                // Names are chosen in order: interruption gives ScriptTimeoutError, memory
                // messages give OutOfMemoryError, and otherwise the text before the first colon is
                // matched exactly against KNOWN_ERROR_NAMES. For "TypeError: x is undefined" the
                // colon is at 9 and the prefix matches; "MyError: x" gives an empty name.
                cleanMessage.startsWith("the script was interrupted:") -> {
                    "ScriptTimeoutError"
                }

                cleanMessage.startsWith("the script ran out of memory") ||
                        "out of memory" == cleanMessage -> {
                    "OutOfMemoryError"
                }

                else -> {
                    val colonIdx = cleanMessage.indexOf(':')
                    // colonIdx > 0 rejects a message that begins with ':', and the 64 bound skips
                    // long prose before a colon.
                    if (colonIdx > 0 && colonIdx <= 64) {
                        val prefix = cleanMessage.substring(0, colonIdx).trim()
                        KNOWN_ERROR_NAMES.find { it == prefix } ?: ""
                    } else {
                        ""
                    }
                }
            }

            // A message with no recognised name and no frames is not reported.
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
            while (start < limit && Character.isWhitespace(text[start])) {
                start++
            }
            // startsWith with an offset is case-sensitive, so "Unhandled rejection: " gives false.
            // If 64 or more whitespace chars lead the text, the prefix is tested at index 64.
            return text.startsWith("unhandled rejection: ", start)
        }

        /**
         * Returns an empty list for a null context, a missing ActivityManager, a null or empty
         * result, or any Throwable, so errors as well as exceptions are absorbed. pid and maxNum
         * are passed through unchanged.
         */
        @JvmStatic
        fun getAppExitInfos(context: Context?, pid: Int, maxNum: Int): List<Any> {
            if (context == null) {
                return Collections.emptyList()
            }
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
                    // Null entries are skipped. Each remaining entry becomes an ExitInfoRecord
                    // holding its fields plus the original object, in list order.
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
