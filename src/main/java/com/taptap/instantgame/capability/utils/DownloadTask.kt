package com.taptap.instantgame.capability.utils

import java.util.concurrent.atomic.AtomicReference

/**
 * A resource download as DownloadTraceUtils.trace reports it: its source URL, the path it was
 * asked to save to, the local path it resolved to (null until resolved), and one timing entry
 * per network attempt (startTime, endTime, responseCode, the phase durations, body bytes ...),
 * first to last.
 */
interface DownloadTask {
    fun getSrc(): String

    fun getSavePath(): String

    fun getLocalPath(): AtomicReference<String?>

    fun timeMeasure(): List<Map<String, String?>>
}
