/*
 * Writes diagnostic lines about event assembly, queueing, batch selection, requests, responses and
 * retries to a sink. By default the sink writes with Log.i under tag TapDBRnd. Every method
 * returns at once unless enabled is true. from() turns the logger on only when the application
 * package name equals RND_PACKAGE_NAME. Messages that carry a payload go through payload(), which
 * splits the text into 3,000-character parts so that each sink call stays bounded.
 */
package com.taptap.instantgame.capability.statistics.tapdb

import android.content.Context
import android.util.Log

internal class TapDBRndDiagnosticLogger(
    private val enabled: Boolean,
    private val sink: (String) -> Unit = { message ->
        Log.i(TAG, message)
    },
) {
    fun eventAssembled(runtimeId: String, source: String, payload: String) {
        payload(
            category = "event",
            detail = "assembled runtime_id=$runtimeId source=$source",
            payloadText = payload,
        )
    }

    fun eventEnqueued(runtimeId: String, source: String, payload: String) {
        payload(
            category = "queue",
            detail = "enqueued runtime_id=$runtimeId source=$source",
            payloadText = payload,
        )
    }

    fun batchSelected(region: TapDBRegion, rows: List<TapDBPendingRow>) {
        // Returning here skips walking the rows at all when disabled, even though payload() would
        // also drop each line.
        if (!enabled) return

        rows.forEachIndexed { index, row ->
            payload(
                category = "queue",
                detail = "selected region=${region.wireValue} index=$index row_id=${row.id}",
                payloadText = row.payload,
            )
        }
    }

    fun requestStarted(region: TapDBRegion, attempt: Int, body: String) {
        payload(
            category = "request",
            detail = "start region=${region.wireValue} attempt=$attempt endpoint=${region.endpoint}",
            payloadText = body,
        )
    }

    fun response(region: TapDBRegion, attempt: Int, status: Int) {
        if (!enabled) return

        sink("[TapDB][RND][response] region=${region.wireValue} attempt=$attempt status=$status")
    }

    fun retry(region: TapDBRegion, attempt: Int, status: Int?, error: Throwable? = null) {
        if (!enabled) return

        // An error takes precedence over a status, and when both are null the line ends right
        // after the attempt number.
        val detail = when {
            error != null -> " failure=${error::class.java.simpleName}"
            status != null -> " status=$status"
            else -> ""
        }
        sink("[TapDB][RND][request] retry region=${region.wireValue} attempt=$attempt$detail")
    }

    private fun payload(category: String, detail: String, payloadText: String) {
        if (!enabled) return

        // A 7,000-character payload yields three parts of 3,000, 3,000 and 1,000 characters,
        // logged as payload_part=1/3, 2/3 and 3/3.
        val chunks = payloadText.chunked(MAX_LOG_CHUNK_LENGTH)
        // chunked gives an empty list for empty text, so a single line with an empty payload= is
        // still written.
        if (chunks.isEmpty()) {
            sink("[TapDB][RND][$category] $detail payload=")
            return
        }

        chunks.forEachIndexed { index, chunk ->
            sink("[TapDB][RND][$category] $detail payload_part=${index + 1}/${chunks.size} $chunk")
        }
    }

    internal companion object {
        const val RND_PACKAGE_NAME = "com.taptap.rnd"

        const val TAG = "TapDBRnd"
        private const val MAX_LOG_CHUNK_LENGTH = 3_000

        /**
         * Reads the package name from the application context, so any Context of the same app
         * gives the same result.
         */
        fun from(context: Context): TapDBRndDiagnosticLogger {
            val enabled = isRndPackage(
                packageName = context.applicationContext.packageName,
            )
            return TapDBRndDiagnosticLogger(enabled = enabled)
        }

        internal fun isRndPackage(packageName: String): Boolean {
            return packageName == RND_PACKAGE_NAME
        }
    }
}
