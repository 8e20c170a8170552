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
import androidx.appcompat.app.AppCompatActivity
import com.taptap.game.launcher.database.TapMiniAppDbInfo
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
        @JvmField
        @Volatile
        var apmSessionId: String? = null

        @JvmField
        @Volatile
        var apmSampled: Boolean = false

        @JvmField
        val EMPTY_CONTINUATIONS: Array<Continuation> = emptyArray()

        @JvmField
        val UNDEFINED = nf4("UNDEFINED", 13)

        @JvmField
        val REUSABLE_CLAIMED = nf4("REUSABLE_CLAIMED", 13)

        @JvmField
        val SENTINEL = Any()

        // Error names recognised as the prefix of a script error message
        @JvmField
        val KNOWN_ERROR_NAMES = arrayOf(
            "Error", "TypeError", "RangeError", "ReferenceError", "SyntaxError", "URIError",
            "EvalError", "AggregateError", "InternalError", "AbortError", "DOMException", "TimeoutError",
            "NotAllowedError", "SecurityError", "NetworkError", "QuotaExceededError", "AnalyticsError",
            "AnalyticsAppendTimeout", "ApiError"
        )

        @JvmStatic
        fun readForeignKeys(statement: t93): List<lu0> {
            val idIndex = ep3.q(statement, "id")
            val seqIndex = ep3.q(statement, "seq")
            val fromIndex = ep3.q(statement, "from")
            val toIndex = ep3.q(statement, "to")

            // The result is sorted, so it does not depend on row order. This requires lu0 to be
            // comparable.
            return buildList {
                while (statement.h0()) {
                    add(
                        lu0(
                            statement.getLong(idIndex).toInt(),
                            statement.getLong(seqIndex).toInt(),
                            statement.N(fromIndex),
                            statement.N(toIndex)
                        )
                    )
                }
            }.sorted()
        }

        @JvmStatic
        fun readIndexInfo(connection: r93, indexName: String, unique: Boolean): ps3? {
            val statement = connection.k0("PRAGMA index_xinfo(`$indexName`)")
            statement.use { cursor ->
                val seqnoIndex = ep3.q(cursor, "seqno")
                val cidIndex = ep3.q(cursor, "cid")
                val nameIndex = ep3.q(cursor, "name")
                val descIndex = ep3.q(cursor, "desc")
                // If any expected result column is missing, the result is null rather than partial
                // index info.
                if (seqnoIndex == -1 || cidIndex == -1 || nameIndex == -1 || descIndex == -1) {
                    return null
                }
                val columnNames = LinkedHashMap<Int, String>()
                val orders = LinkedHashMap<Int, String>()
                while (cursor.h0()) {
                    val cid = cursor.getLong(cidIndex).toInt()
                    if (cid < 0) {
                        // Skip entries without a table column
                        continue
                    }
                    val seqno = cursor.getLong(seqnoIndex).toInt()
                    val name = cursor.N(nameIndex)
                    // Any desc value above 0 counts as DESC.
                    val order = if (cursor.getLong(descIndex) > 0) {
                        "DESC"
                    } else {
                        "ASC"
                    }
                    columnNames[seqno] = name
                    orders[seqno] = order
                }
                // Rows may arrive in any order. Sorting by seqno keeps the columns and orders
                // lists in index order and parallel to each other.
                val columns = columnNames.entries.sortedBy { it.key }.map { it.value }.toList()
                val columnOrders = orders.entries.sortedBy { it.key }.map { it.value }.toList()
                return ps3(indexName, unique, columns, columnOrders)
            }
        }

        @JvmStatic
        fun resetApm() {
            val logger = ApmLog.logger
            logger.d("BridgeApm", "Resetting APM...")

            // Notify the processors of the destroy event and drop them
            if (apmSampled) {
                val processors = ApmProcessors.processors
                val currentTimeMillis = System.currentTimeMillis()
                val destroyEvent = ApmEvent(currentTimeMillis, "destroy")
                processors.forEach(io(destroyEvent, 0))
                processors.clear()
                logger.d("BridgeApm", "Processor reset")
            }

            // Session state is always reset, whether or not the session was sampled.
            apmSessionId = null
            apmSampled = false
            logger.d("BridgeApm", "APM reset complete")
        }

        @JvmStatic
        fun getJsonValue(key: String, json: JSONObject): JsonValue {
            // A missing key gives kind 0. A key present with JSON null goes through wrapJsonValue
            // and gives kind 3.
            return if (json.has(key)) {
                json.opt(key).wrapJsonValue()
            } else {
                JsonValue(0, "")
            }
        }

        @JvmStatic
        fun Any?.wrapJsonValue(): JsonValue {
            // Only Int, Long, Short and Byte are kind 2. Floating-point numbers, booleans, nested
            // objects and arrays all become kind 3 with empty text.
            return when (this) {
                is Int -> {
                    JsonValue(2, toString())
                }

                is Long -> {
                    JsonValue(2, toString())
                }

                is Short -> {
                    JsonValue(2, toString())
                }

                is Byte -> {
                    JsonValue(2, toString())
                }

                is String -> {
                    JsonValue(1, this)
                }

                else -> {
                    JsonValue(3, "")
                }
            }
        }

        @JvmStatic
        fun deepCopyPathData(nodes: Array<dq2>): Array<dq2> {
            return Array(nodes.size) { i: Int -> dq2(nodes[i]) }
        }

        @JvmStatic
        fun mergeContexts(context: CoroutineContext, added: CoroutineContext, newCoroutine: Boolean): CoroutineContext {
            val contextFlag = context.t(false, y00(1)) as Boolean
            val addedFlag = added.t(false, y00(1)) as Boolean

            // When neither context is flagged they are joined directly. Otherwise each flagged
            // side is folded first.
            if (!contextFlag && !addedFlag) {
                return context.W(added)
            }

            val folded = context.t(om0.a, y00(2)) as CoroutineContext
            return folded.W(
                if (addedFlag) {
                    added.t(om0.a, y00(3)) as CoroutineContext
                } else {
                    added
                }
            )
        }

        @JvmStatic
        fun readRuntimeConfig(context: Context): RuntimeSelection {
            val appContext = context.applicationContext
            // Any failure reading package metadata gives null, and that ends as a rejected runtime
            // rather than an exception.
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
            // Trimming and lowercasing with Locale.ROOT make " SelfBuilt " match. A missing key
            // becomes "" and is rejected as missing rather than as a mismatch.
            val selector = selectorValue
                ?.trim()
                ?.lowercase(Locale.ROOT)
                ?: ""
            val expected = "selfbuilt".trim().lowercase(Locale.ROOT)
            val result = when {
                selector.isEmpty() || expected.isEmpty() -> {
                    RejectedRuntime(
                        a82.D(
                            qp2("key", "com.dirichlet.taptaplite.DRADABEX_RUNTIME")
                        )
                    )
                }
                // Any selector other than the expected one is rejected here with reason
                // selector_mismatch.
                selector != expected -> {
                    RejectedRuntime(
                        a82.E(
                            qp2("key", "com.dirichlet.taptaplite.DRADABEX_RUNTIME"),
                            qp2("reason", "selector_mismatch")
                        )
                    )
                }
                else -> {
                    when (selector) {
                        "original" -> OriginalRuntime
                        "selfbuilt" -> SelfBuiltRuntime
                        else -> {
                            RejectedRuntime(
                                a82.E(
                                    qp2("key", "com.dirichlet.taptaplite.DRADABEX_RUNTIME"),
                                    qp2("reason", "unknown_value")
                                )
                            )
                        }
                    }
                }
            }
            when (result) {
                is OriginalRuntime -> Log.i("NshGame", "dradabex_runtime_selected:original=true")
                is SelfBuiltRuntime -> Log.i("NshGame", "dradabex_runtime_selected:selfbuilt=true")
                is RejectedRuntime -> Log.w("NshGame", "dradabex_runtime_rejected:code=runtime_config_invalid")
            }
            return result
        }

        @JvmStatic
        fun resumeCancellable(result: Any?, continuation: Continuation) {
            if (continuation !is zf0) {
                continuation.resumeWith(result)
                return
            }
            val dispatcher = continuation.d
            val delegate = continuation.e
            val exception = y43.a(result)
            val state: Any? = if (exception == null) result else s10(exception, false)
            // In both branches the state is stored on the continuation before it is handed off.
            if (dispatcher.o0(delegate.context)) {
                continuation.f = state
                continuation.c = 1
                dispatcher.n0(delegate.context, continuation)
                return
            }
            val eventLoop = rw3.a()

            // Here the continuation is queued with its state instead of being resumed inline.
            if (eventLoop.c >= 4294967296L) {
                continuation.f = state
                continuation.c = 1
                (eventLoop.e ?: ed().also { eventLoop.e = it }).addLast(continuation)
            } else {
                eventLoop.s0(true)
                try {
                    val job = delegate.context.a0(wn2.h) as tn1?
                    if (job != null && !job.c()) {
                        continuation.resumeWith(j04.m(job.z()))
                    } else {
                        val contextState = continuation.g

                        val context = delegate.context
                        val previousState = r13.a0(context, contextState)
                        val undispatched: x04? =
                            if (previousState !== r13.g) {
                                getUndispatchedCaller(delegate, context, previousState)
                            } else {
                                null
                            }
                        try {
                            delegate.resumeWith(result)
                        } finally {
                            // The previous context state is restored even when resumeWith throws,
                            // unless an undispatched caller exists and its e0() returns false.
                            if (undispatched == null ||
                                undispatched.e0()
                            ) {
                                r13.V(context, previousState)
                            }
                        }
                    }
                    // The loop is drained until u0() returns false before this call returns.
                    while (eventLoop.u0()) {
                    }
                } catch (e: Throwable) {
                    // Anything thrown while resuming inline goes to continuation.h rather than to
                    // the caller.
                    continuation.h(e)
                } finally {
                    // This is paired with s0(true) above and runs on every path out of the try.
                    eventLoop.q0(true)
                }
            }
        }

        @JvmStatic
        fun getBundleValue(bundle: Bundle?, key: String): Any? {
            if (bundle == null) {
                return null
            }
            // A missing key and any exception thrown by the lookup both give null.
            return runCatching {
                if (!bundle.containsKey(key)) {
                    null
                } else {
                    bundle.get(key)
                }
            }.getOrNull()
        }

        @JvmStatic
        fun configureApm(config: ApmConfig, sessionId: String, callback: ApmCallback) {
            // The session id and callback are stored before the enabled check, so they are kept
            // even when APM is disabled.
            apmSessionId = sessionId
            ApmCallbackHolder.callback = callback
            val logger = ApmLog.logger

            logger.d("BridgeApm", "Config: enabled=${config.enabled}, sampleRate=${config.sampleRate}")

            // A disabled config forces apmSampled to false even if an earlier call had set it.
            if (!config.enabled) {
                apmSampled = false
                logger.d("BridgeApm", "APM is disabled by config")
                return
            }

            apmSampled = when {
                config.sampleRate <= 0.0f -> {
                    logger.d("BridgeApm", "Sampling: sampleRate <= 0, not sampled")
                    false
                }

                config.sampleRate >= 1.0f -> {
                    logger.d("BridgeApm", "Sampling: sampleRate >= 1, sampled")
                    true
                }

                else -> {
                    // Clearing the sign bit maps any hash code to 0..1, and the same sessionId
                    // always gets the same decision. A hash of 0.3 with sampleRate 0.5 is sampled.
                    // A hashCode of -1 becomes Int.MAX_VALUE, so hash is 1.0 and that session is
                    // sampled only when sampleRate >= 1.
                    val hash = (sessionId.hashCode() and Int.MAX_VALUE).toDouble() / Int.MAX_VALUE
                    val sampled = hash < config.sampleRate
                    logger.d(
                        "BridgeApm",
                        "Sampling calculation: hash=$hash, sampleRate=${config.sampleRate}, sampled=$sampled"
                    )
                    sampled
                }
            }

            if (apmSampled) {
                logger.d("BridgeApm", "\u2713 Session is SAMPLED - APM monitoring enabled")
            } else {
                logger.d("BridgeApm", "\u2717 Session is NOT sampled - APM monitoring disabled")
            }
        }

        @JvmStatic
        fun <T : Any> createProxy(type: Class<T>, handler: InvocationHandler?): T? {
            // A null handler gives null, and no proxy is created. The type must be an interface
            // for Proxy.newProxyInstance.
            return handler?.let {
                type.cast(Proxy.newProxyInstance(BridgeUtils::class.java.classLoader, arrayOf(type), it))
            }
        }

        @JvmStatic
        fun dirSize(path: String): Long {
            // listFiles returns null for a missing path, a plain file or an unreadable directory,
            // and those count as 0.
            val files = File(path).listFiles()
            var result: Long = 0
            if (files != null) {
                for (file in files) {
                    result += if (file.isFile) file.length() else dirSize(file.absolutePath)
                }
            }
            return result
        }

        @JvmStatic
        fun getRestrictedSet(): Set<*> {
            // From API 34 the set comes from Api34Sets, and on older versions from
            // RuntimeSelection.
            return if (Build.VERSION.SDK_INT >= 34) {
                Api34Sets.defaultSet()
            } else {
                RuntimeSelection.defaultSet()
            }
        }

        @JvmStatic
        suspend fun updateDbInfo(dao: TapMiniAppDaoImpl, info: TapMiniAppDbInfo) {
            // The existing row is looked up by miniAppId, versionId, env and packageId.
            val existing = vb2.F(
                dao.database,
                true,
                false,
                au3(
                    dao,
                    info.miniAppId,
                    info.versionId,
                    info.env,
                    info.packageId,
                    1
                )
            ) as TapMiniAppDbInfo?
            if (existing != null && (existing.dir != info.dir || existing.gameType != info.gameType)) {
                // A row whose dir or gameType changed is passed with 2 before the new info is
                // written with 0. An unchanged or missing row gets only the second call.
                vb2.F(dao.database, false, true, yt3(dao, existing, 2))
            }
            vb2.F(dao.database, false, true, yt3(dao, info, 0))
        }

        @JvmStatic
        fun setViewTreeLifecycleOwner(view: View, owner: yq1?) {
            view.setTag(R.id.view_tree_lifecycle_owner, owner)
        }

        @JvmStatic
        fun layoutBehindSystemBars(window: Window) {
            if (Build.VERSION.SDK_INT >= 30) {
                rc4.a(window, false)
                return
            }
            val decorView = window.decorView
            // The layout flags are ORed into the current visibility so flags already set are kept.
            val sysUiVis = decorView.systemUiVisibility or
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            decorView.systemUiVisibility = sysUiVis
        }

        @JvmStatic
        fun shouldUpRecreateTask(activity: AppCompatActivity, intent: Intent): Boolean {
            return activity.shouldUpRecreateTask(intent)
        }

        @JvmStatic
        fun sniffMotionPhoto(input: wq0, requireVideoBox: Boolean): Boolean {
            val scratch = up2(16)
            var isFirstBox = true
            while (true) {
                scratch.J(8)
                if (!input.e(scratch.a, 0, 8, true)) {
                    return false
                }
                var boxSize = scratch.B()
                val boxType = scratch.m()
                val headerSize: Int
                // A 32-bit size of 1 means a 64-bit size follows in the next 8 bytes, which makes
                // the header 16 bytes.
                if (boxSize == 1L) {
                    if (!input.e(scratch.a, 8, 8, true)) {
                        return false
                    }
                    scratch.L(16)
                    boxSize = scratch.F()
                    headerSize = 16
                } else {
                    headerSize = 8
                }
                // A size smaller than its own header, including 0, is rejected rather than read as
                // a box that runs to the end.
                if (boxSize < headerSize) {
                    return false
                }
                var bodySize = (boxSize - headerSize).toInt()
                if (isFirstBox) {
                    // The first box must be "ftyp" with the major brand "heic"
                    if (boxType != 1718909296 || bodySize < 8) {
                        return false
                    }
                    scratch.J(4)
                    input.a(0, 4, scratch.a)
                    if (scratch.m() != 1751476579) {
                        return false
                    }
                    if (requireVideoBox) {
                        // The 4 brand bytes have already been read, so only the rest of the first
                        // box's body is skipped.
                        bodySize -= 4
                        input.g(bodySize)
                        isFirstBox = false
                        continue
                    }
                } else if (boxType != 1836086884) { // "mpvd"
                    // Other boxes are skipped whole until the wanted type turns up. Running out of
                    // input returns false.
                    if (bodySize != 0) {
                        input.g(bodySize)
                    }
                    continue
                }
                // This is reached for the first box only when requireVideoBox is false, and
                // otherwise on the first box of the wanted type.
                return true
            }
        }

        @JvmStatic
        fun resolveBooleanAttribute(context: Context, attr: Int, defaultValue: Boolean): Boolean {
            val resolvedAttribute = resolveThemeAttribute(context, attr)
            // An attribute that does not resolve, or resolves to a type other than boolean, gives
            // defaultValue.
            return if (resolvedAttribute?.type == TypedValue.TYPE_INT_BOOLEAN) {
                resolvedAttribute.data != 0
            } else {
                defaultValue
            }
        }

        @JvmStatic
        fun surfaceRotationToDegrees(rotation: Int): Int {
            return when (rotation) {
                Surface.ROTATION_0 -> 0
                Surface.ROTATION_90 -> 90
                Surface.ROTATION_180 -> 180
                Surface.ROTATION_270 -> 270
                else -> throw IllegalArgumentException(ba1.g("Unsupported surface rotation: ", rotation))
            }
        }

        @JvmStatic
        fun trimMemory(level: Int) {
            val cache = GameIconCache.instance ?: return
            synchronized(cache) {
                // RUNNING_LOW and every higher level (RUNNING_CRITICAL, UI_HIDDEN, BACKGROUND,
                // MODERATE, COMPLETE) empty the cache. RUNNING_MODERATE trims it to 2097152 bytes
                // (2 MiB). All changes happen under the cache's own lock.
                if (level >= ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW) {
                    cache.entries.clear()
                    cache.accessOrder.clear()
                    cache.currentBytes = 0L
                    cache.pendingBytes = 0L
                } else if (level >= ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE) {
                    cache.trimToSize(2097152L)
                }
            }
        }

        @JvmStatic
        fun getUndispatchedCaller(continuation: Continuation, context: CoroutineContext, state: Any?): x04? {
            // Only q60 continuations whose context holds a y04.a element are searched.
            if (continuation !is q60) {
                return null
            }
            if (context.a0(y04.a) == null) {
                return null
            }

            // Walk up the caller frames until an undispatched frame is found
            var frame: q60 = continuation
            var caller: x04? = null
            // The walk stops at an ag0 frame or when a frame has no caller. It then returns null
            // if no x04 was met.
            while (frame !is ag0) {
                frame = frame.callerFrame ?: break
                if (frame is x04) {
                    caller = frame
                    break
                }
            }

            // The found frame gets the context and state before it is returned, so the caller can
            // restore them later.
            caller?.h0(context, state)
            return caller
        }

        @JvmStatic
        fun combineWithTimeout(list: List<sd0>, target: sd3, timeoutAction: b91): dr {
            val combined = ep3.X(list.map { ep3.F(it.c()) })
            val withTimeout = r13.x(o80(combined, timeoutAction, 5000L, 2))
            return r13.x(uk(withTimeout, target, list, 3))
        }

        @JvmStatic
        fun toArrayWrapper(values: Array<Any?>): c1 {
            return c1(values, 1)
        }

        @JvmStatic
        fun withTransaction(database: b63, block: Function1, continuation: Continuation): Any? {
            return executeTransaction(database, u80(database, block, null), continuation)
        }

        @JvmStatic
        fun executeTransaction(database: b63, block: Function1, continuation: Continuation): Any? {
            val transactionBlock = l30(block, null)
            val transactionContext = (continuation.context.a0(ry3.c) as ry3?)?.a
            // Inside an existing transaction context the block runs there, and the executor is not
            // used.
            if (transactionContext != null) {
                return tq0.t0(transactionContext, transactionBlock, continuation)
            }
            val context = continuation.context
            val cancellable = kw(1, m90.D(continuation))
            cancellable.s()
            try {
                database.transactionExecutor.execute(mx(context, cancellable, database, transactionBlock))
            } catch (e: RejectedExecutionException) {
                cancellable.n(
                    IllegalStateException(
                        "Unable to acquire a thread to perform the database transaction.",
                        e
                    )
                )
            }
            return cancellable.r()
        }

        /**
         * Exact matches only. RUNNING_MODERATE, UI_HIDDEN and BACKGROUND return false here, even
         * though trimMemory acts on them.
         */
        @JvmStatic
        fun isHandledTrimLevel(level: Int): Boolean =
            level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW ||
                    level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL ||
                    level == ComponentCallbacks2.TRIM_MEMORY_MODERATE ||
                    level == ComponentCallbacks2.TRIM_MEMORY_COMPLETE

        @JvmStatic
        fun sameCommandTypes(first: Array<dq2>?, second: Array<dq2>?): Boolean {
            // Two nulls also give false.
            if (first == null || second == null) {
                return false
            }
            if (first.size != second.size) {
                return false
            }
            // Only command letters and argument counts are compared, never the values.
            return first.indices.all { i -> first[i].a == second[i].a && first[i].b.size == second[i].b.size }
        }

        @JvmStatic
        fun closeFinally(closeable: Closeable?, cause: Throwable?) {
            when {
                closeable == null -> {
                }

                cause == null -> closeable.close()
                else -> try {
                    closeable.close()
                } catch (closeException: Throwable) {
                    vb2.g(cause, closeException)
                }
            }
        }

        @JvmStatic
        fun copyFloatArray(newSize: Int, source: FloatArray): FloatArray {
            // A newSize larger than the source pads the copy with zeros, and a smaller one
            // truncates it.
            if (newSize < 0) {
                throw IllegalArgumentException()
            }
            val length: Int = source.size
            if (length < 0) {
                throw ArrayIndexOutOfBoundsException()
            }
            val min: Int = Math.min(newSize, length)
            val copy = FloatArray(newSize)
            System.arraycopy(source, 0, copy, 0, min)
            return copy
        }

        @JvmStatic
        fun parsePathData(pathData: String): Array<dq2> {
            val arrayList = ArrayList<dq2>()
            var start = 0
            var end = 1
            while (end < pathData.length) {
                // Advance to the next command letter (exponent markers are not commands)
                while (end < pathData.length) {
                    val c = pathData[end]
                    // (c - 'Z') * (c - 'A') <= 0 holds only for 'A'..'Z', and the second product
                    // only for 'a'..'z'. 'e' and 'E' are excluded so "1e5" is not split. For
                    // "M10,20L30-5z" this yields M[10, 20], L[30, -5] and z[].
                    if (((c - 'Z') * (c - 'A') <= 0 || (c - 'z') * (c - 'a') <= 0) && c != 'e' && c != 'E') {
                        break
                    }
                    end++
                }
                val command = pathData.substring(start, end).trim()
                if (command.isNotEmpty()) {
                    val fs: FloatArray
                    if (command[0] != 'z' && command[0] != 'Z') {
                        try {
                            // The command length is an upper bound on how many numbers it can
                            // hold. copyFloatArray later cuts the array down to count.
                            val values = FloatArray(command.length)
                            val length = command.length
                            var count = 0
                            var pos = 1
                            while (pos < length) {
                                var afterExponent = false
                                var hasDot = false
                                var endOfNumber = false
                                var nextStartsHere = false
                                var numberEnd = pos
                                while (numberEnd < command.length) {
                                    val c = command[numberEnd]
                                    if (c != ' ') {
                                        if (c != 'E' && c != 'e') {
                                            when (c) {
                                                ',' -> {
                                                    afterExponent = false
                                                    endOfNumber = true
                                                }
                                                '-' -> {
                                                    // A '-' ends the current number and starts the next
                                                    // one, unless it is the first character or follows
                                                    // an exponent. "30-5" gives 30 and -5, while "1e-5"
                                                    // stays one number.
                                                    if (numberEnd != pos && !afterExponent) {
                                                        afterExponent = false
                                                        endOfNumber = true
                                                        nextStartsHere = true
                                                    } else {
                                                        afterExponent = false
                                                    }
                                                }
                                                '.' -> {
                                                    // A second '.' starts a new number, so "0.5.5" gives
                                                    // 0.5 and 0.5.
                                                    if (!hasDot) {
                                                        afterExponent = false
                                                        hasDot = true
                                                    } else {
                                                        afterExponent = false
                                                        endOfNumber = true
                                                        nextStartsHere = true
                                                    }
                                                }
                                                else -> afterExponent = false
                                            }
                                        } else {
                                            afterExponent = true
                                        }
                                    } else {
                                        afterExponent = false
                                        endOfNumber = true
                                    }
                                    if (endOfNumber) {
                                        break
                                    }
                                    numberEnd++
                                }
                                if (pos < numberEnd) {
                                    // An empty token (two separators in a row) adds no value. Text
                                    // that is not a number throws, and the whole command is named
                                    // in the wrapping exception.
                                    values[count] = command.substring(pos, numberEnd).toFloat()
                                    count++
                                }
                                // When the terminator begins the next number ('-' or '.'), pos
                                // stays on it. A space or comma is skipped.
                                pos = if (nextStartsHere) numberEnd else numberEnd + 1
                            }
                            fs = copyFloatArray(count, values)
                        } catch (e2: NumberFormatException) {
                            throw RuntimeException(
                                bs.A(
                                    "error in parsing \"",
                                    command,
                                    "\""
                                ), e2
                            )
                        }
                    } else {
                        fs = FloatArray(0)
                    }
                    val charAt = command[0]
                    arrayList.add(dq2(charAt, fs))
                }
                start = end
                end++
            }
            // The loop only takes a command once the next letter is found. A final command of a
            // single letter, such as a trailing "z", is added here with no values.
            if (end - start == 1 && start < pathData.length) {
                arrayList.add(dq2(pathData[start], FloatArray(0)))
            }
            return arrayList.toTypedArray()
        }

        @JvmStatic
        fun resolveThemeAttribute(context: Context, attr: Int): TypedValue? {
            val value = TypedValue()
            // resolveRefs is true, so references are followed to the final value.
            return if (context.theme.resolveAttribute(attr, value, true)) {
                value
            } else {
                null
            }
        }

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
        fun navigateUp(activity: AppCompatActivity, intent: Intent) {
            activity.navigateUpTo(intent)
        }

        @JvmStatic
        fun createChildContext(scope: CoroutineScope, context: CoroutineContext): CoroutineContext {
            val merged = mergeContexts(scope.Q(), context, true)
            val defaultDispatcher = eg0.a
            // eg0.a is added only when the merged context has no wn2.e element and is not eg0.a
            // itself.
            return if (merged !== defaultDispatcher && merged.a0(wn2.e) == null) {
                merged.W(defaultDispatcher)
            } else {
                merged
            }
        }

        @JvmStatic
        fun prefetchGameIcon(bundle: Bundle?) {
            if (bundle == null) {
                return
            }
            val gameIcon = bundle.getString("gameIcon") ?: return

            val cache = GameIconCache.instance ?: return
            val iconUrl = gameIcon.trim()
            // Blank icon names and icons that are already cached start no load.
            if (iconUrl.isNotEmpty() && cache.getCached(iconUrl) == null) {
                tq0.O(cache.scope, null, l30(cache, iconUrl, null, 8), 3)
            }
        }

        @JvmStatic
        fun getRelativeImageRotation(
            destRotationDegrees: Int,
            sourceRotationDegrees: Int,
            isOppositeFacing: Boolean
        ): Int {
            // Source 90 and destination 270 give 180 when facing opposite ways, and (90 + 270) %
            // 360 = 0 otherwise. The +360 keeps the result non-negative for inputs in 0..359.
            val result = if (isOppositeFacing) {
                (sourceRotationDegrees - destRotationDegrees + 360) % 360
            } else {
                (sourceRotationDegrees + destRotationDegrees) % 360
            }

            if (j04.J(2, j04.l0("CameraOrientationUtil"))) {
                j04.n(
                    "CameraOrientationUtil",
                    bs.n(
                        destRotationDegrees, sourceRotationDegrees,
                        "getRelativeImageRotation: destRotationDegrees=", ", sourceRotationDegrees=",
                        ", isOppositeFacing="
                    ).append(isOppositeFacing).append(", result=").append(result).toString()
                )
            }
            return result
        }

        @JvmStatic
        @Throws(PackageManager.NameNotFoundException::class)
        fun getParentActivityName(
            context: Context,
            name: ComponentName
        ): String? {
            val info: ActivityInfo =
                context.packageManager.getActivityInfo(
                    name,
                    if (Build.VERSION.SDK_INT >= 29) {
                        269222528
                    } else {
                        787072
                    }
                )

            val parentName = info.parentActivityName
            if (parentName != null) {
                return parentName
            }

            val meta: BaseBundle? = info.metaData
            if (meta == null) {
                return null
            }

            val parentActivity = meta.getString("android.support.PARENT_ACTIVITY")
            if (parentActivity == null) {
                return null
            }
            // A name starting with '.' is relative to the package. ".Main" becomes the package
            // name followed by ".Main".
            if (parentActivity[0] == '.') {
                return context.packageName + parentActivity
            }
            return parentActivity
        }

        @JvmStatic
        fun resolveParentIntent(activity: AppCompatActivity): Intent? {
            val target: Intent? = activity.parentActivityIntent
            if (target != null) {
                return target
            }
            val parentActivity: String? = try {
                getParentActivityName(
                    activity,
                    activity.componentName
                )
            } catch (e: PackageManager.NameNotFoundException) {
                // A missing entry for the activity itself is thrown as IllegalArgumentException,
                // while a bad parent name only logs and returns null.
                throw IllegalArgumentException(e)
            }
            if (parentActivity == null) {
                return null
            }
            val component = ComponentName(activity, parentActivity)
            try {
                val grandparentActivity =
                    getParentActivityName(activity, component)
                // A parent with no parent of its own gets a main-activity intent. Otherwise the
                // intent carries only the component.
                if (grandparentActivity == null) {
                    return Intent.makeMainActivity(component)
                } else {
                    return Intent()
                        .setComponent(component)
                }
            } catch (e: PackageManager.NameNotFoundException) {
                Log.e("NavUtils", "getParentActivityIntent: bad parentActivityName '$parentActivity' in manifest")
                return null
            }
        }

        @JvmStatic
        @Throws(PackageManager.NameNotFoundException::class)
        fun getNavigateUpIntent(
            context: Context,
            name: ComponentName
        ): Intent? {
            val parentActivity: String? = getParentActivityName(context, name)
            if (parentActivity == null) {
                return null
            }
            // The parent is resolved in name's package, not in the context's package.
            val component = ComponentName(name.packageName, parentActivity)
            if (getParentActivityName(
                    context,
                    component
                ) == null
            ) {
                return Intent.makeMainActivity(component)
            } else {
                return Intent().setComponent(component)
            }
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
