/*
 * Drains a persistent TapDB event queue to each region's HTTP endpoint in batches. trigger
 * launches a coroutine on the given scope that holds sendMutex while sendAvailable loops as long
 * as canSend allows. Each pass reads the queue head, drops corrupt entries, parses a prefix of
 * valid payloads, wraps them in a {"data": [...]} body and posts it through sendWithRetries. Rows
 * are acked (removed) only after a 200 or a 400; any other outcome ends the loop and leaves the
 * rows queued for a later trigger.
 */
package com.taptap.instantgame.capability.statistics.tapdb

import android.util.Log
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.taptap.instantgame.capability.statistics.tapdb.db.TapDBQueueHead
import com.taptap.instantgame.capability.statistics.tapdb.db.TapDBQueueRepository
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

internal class TapDBBatchSender(
    private val repository: TapDBQueueRepository,
    private val scope: CoroutineScope,
    private val canSend: () -> Boolean,
    private val client: OkHttpClient = OkHttpClient(),
    private val diagnostics: TapDBRndDiagnosticLogger = TapDBRndDiagnosticLogger(false),
) {
    /**
     * Held for a whole drain, so overlapping trigger calls wait instead of reading and sending the
     * same head rows twice.
     */
    private val sendMutex = Mutex()

    /**
     * Returns when the queue is empty, canSend turns false, takeHead yields nothing, or a send
     * ends without a 200 or 400; each return leaves unacked rows for the next trigger.
     */
    private suspend fun sendAvailable() {
        while (canSend()) {
            when (val head = repository.head()) {
                TapDBQueueHead.Empty -> return
                is TapDBQueueHead.Corrupt -> {
                    Log.e(TAG, "Dropping corrupt TapDB queue head id=${head.id}")
                    // Acking the corrupt id removes it; without this, head() would return the same
                    // corrupt entry forever.
                    repository.ack(listOf(head.id))
                    continue
                }

                is TapDBQueueHead.Rows -> {
                    val headRows = TapDBBatchPolicy.takeHead(head.value)
                    if (headRows.isEmpty()) return
                    // Only the parsed prefix is sent: if rows 0–2 parse and row 3 does not, rows
                    // 0–2 go out now and row 3 becomes the head on the next pass, where it is
                    // dropped alone.
                    val validRows = validPayloadPrefix(headRows)
                    if (validRows.size != headRows.size) {
                        // headRows[validRows.size] is the first row that failed to parse, e.g.
                        // index 3 when three rows parsed.
                        Log.e(TAG, "TapDB queue row has corrupt payload id=${headRows[validRows.size].id}")
                    }
                    if (validRows.isEmpty()) {
                        // The first row cannot be parsed: drop it so the queue can move on.
                        repository.ack(listOf(headRows.first().id))
                        continue
                    }

                    diagnostics.batchSelected(
                        validRows.first().first.region,
                        validRows.map { it.first },
                    )

                    val body = JsonObject().apply {
                        add(
                            "data",
                            JsonArray().apply {
                                validRows.forEach { add(it.second) }
                            },
                        )
                    }
                    // Every row in the batch is posted to the first row's region endpoint.
                    val status = sendWithRetries(validRows.first().first.region, body.toString())
                    when {
                        status == 200 -> {
                            Log.i(TAG, successLogSummary(validRows, validRows.first().first.region))
                        }
                        // A 400 is acked like a success, so a batch the server will never accept
                        // does not block the queue.
                        status != null && isPermanentClientError(status) -> {
                            val batchSize = validRows.size
                            Log.w(TAG, "TapDB permanently rejected batch status=$status size=$batchSize")
                        }
                        else -> return
                    }
                    // Reached only for 200 or 400; a null or other status returned above, keeping
                    // the rows queued.
                    repository.ack(validRows.map { it.first.id })
                }
            }
        }
    }

    // Returns the final status once it is 200 or a permanent client error, otherwise null.
    private suspend fun sendWithRetries(
        region: TapDBRegion,
        body: String,
    ): Int? {
        // canSend is rechecked before each attempt. For example, responses 500, 503, 500, 500 make
        // four calls with three 3 s delays and return null.
        repeat(MAX_ATTEMPTS) { attempt ->
            if (!canSend()) return null
            val attemptNumber = attempt + 1
            diagnostics.requestStarted(region, attemptNumber, body)
            val result: Result<Int> = try {
                Result.success(execute(region, body))
            } catch (error: CancellationException) {
                // Rethrowing keeps coroutine cancellation working; any other throwable, such as an
                // I/O error from OkHttp, counts as a failed attempt.
                throw error
            } catch (error: Throwable) {
                Result.failure<Int>(error)
            }
            result.getOrNull()?.let { diagnostics.response(region, attemptNumber, it) }
            result.exceptionOrNull()?.let { throwable ->
                Log.w(TAG, "TapDB send failed attempt=$attemptNumber: ${throwable.javaClass.simpleName}")
                diagnostics.retry(region, attemptNumber, null, throwable)
            }
            val status = result.getOrNull()
            if (status == 200 || status != null && isPermanentClientError(status)) return status
            // No delay follows the last attempt.
            if (attempt < MAX_ATTEMPTS - 1) {
                status?.let {
                    diagnostics.retry(region, attemptNumber, it)
                }
                delay(RETRY_DELAY_MILLIS)
            }
        }
        return null
    }

    private fun execute(
        region: TapDBRegion,
        body: String,
    ): Int {
        val request = Request.Builder()
            .url(region.endpoint)
            .post(body.toRequestBody("application/json".toMediaTypeOrNull()))
            .build()
        // A blocking call on the calling thread; use closes the response, and only the status code
        // is kept.
        return client.newCall(request).execute().use { it.code }
    }

    fun trigger() {
        // Each call launches its own coroutine; failures are logged, not rethrown.
        scope.launch {
            runSendTaskSafely(
                block = {
                    sendMutex.withLock {
                        sendAvailable()
                    }
                },
                onError = { error ->
                    Log.e(TAG, "TapDB batch send failed", error)
                },
            )
        }
    }

    companion object {
        internal const val MAX_ATTEMPTS = 4
        internal const val RETRY_DELAY_MILLIS = 3000L
        const val TAG = "TapDBBatchSender"

        fun isPermanentClientError(status: Int): Boolean {
            // Only 400 is permanent; other codes such as 401 or 429 are retried and then left
            // queued.
            return status == 400
        }

        private fun countedSummary(items: List<String>, limit: Int): String {
            val counts = LinkedHashMap<String, Int>()
            // LinkedHashMap keeps first-seen order, so [a, b, a] yields "a x2, b x1".
            items.forEach { item -> counts[item] = (counts[item] ?: 0) + 1 }
            val shown = counts.entries.take(limit).joinToString(separator = ", ") { (item, count) -> "${logSafe(item)} x$count" }
            // With limit 10 and 12 distinct entries, ten are shown followed by ", +2 more".
            val more = counts.size - limit
            return if (more > 0) "$shown, +$more more" else shown
        }

        private fun distinctSummary(items: List<String>, limit: Int): String {
            val distinct = items.distinct()
            val shown = distinct.take(limit).joinToString(separator = ", ", transform = ::logSafe)
            val more = distinct.size - limit
            return if (more > 0) "$shown, +$more more" else shown
        }

        // Escapes control characters so a value stays on one log line.
        private fun logSafe(value: String): String {
            // Backslashes are escaped first so the backslashes added by the later replacements are
            // not doubled.
            return value.replace("\\", "\\\\")
                .replace("\r", "\\r")
                .replace("\n", "\\n")
                .replace("\t", "\\t")
        }

        internal suspend fun runSendTaskSafely(
            block: suspend () -> Unit,
            onError: (Throwable) -> Unit,
        ) {
            // Cancellation passes through so cancelling the scope stops the drain; any other
            // throwable goes to onError.
            try {
                block()
            } catch (error: CancellationException) {
                throw error
            } catch (error: Throwable) {
                onError(error)
            }
        }

        internal fun successLogSummary(
            batch: List<Pair<TapDBPendingRow, JsonObject>>,
            region: TapDBRegion,
        ): String {
            // Lists up to 5 distinct mini app ids and 10 type/name counts; a missing type or name
            // shows as unknown.
            val miniAppIds = distinctSummary(batch.map { it.first.miniAppId }, 5)
            val events = countedSummary(
                batch.map { (_, payload) ->
                    val type = TapDBBatchSenderKt.stringValue(payload, "type") ?: "unknown"
                    val name = TapDBBatchSenderKt.stringValue(payload, "name") ?: "unknown"
                    "$type/$name"
                },
                10,
            )
            return "[TapDB] Batch uploaded; region=${region.wireValue}, rows=${batch.size}, " +
                "mini_app_ids=[$miniAppIds], events=[$events]"
        }

        // Parses payloads in order and stops at the first one that is not a JSON object.
        fun validPayloadPrefix(batch: List<TapDBPendingRow>): List<Pair<TapDBPendingRow, JsonObject>> {
            return buildList {
                for (row in batch) {
                    // A failed parse and valid JSON that is not an object, such as an array, both
                    // give null; break then excludes every later row, even ones that would parse.
                    val payload = runCatching { JsonParser.parseString(row.payload).asJsonObject }.getOrNull() ?: break
                    add(row to payload)
                }
            }
        }
    }
}
