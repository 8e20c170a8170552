/*
 * Extension helpers on GameCacheManager that expose storage reads. The two size helpers wrap the
 * read in Result and rethrow CancellationException so that cancellation propagates, while any
 * other Throwable becomes a failure.
 */
package unnamed

import java.util.concurrent.CancellationException

suspend fun GameCacheManager.loadAllRecordsResult() = storage.loadAllInstalledGameRecords()

suspend fun GameCacheManager.loadRecordsResult(): Any? = loadRecords()

suspend fun GameCacheManager.totalCacheSizeResult(): Result<Long?> = try {
    Result.success(storage.getTotalCacheSize())
} catch (e: CancellationException) {
    throw e
} catch (e: Throwable) {
    Result.failure(e)
}

suspend fun GameCacheManager.videoCacheSizeResult(): Result<Long?> = try {
    Result.success(storage.getVideoCacheSize())
} catch (e: CancellationException) {
    throw e
} catch (e: Throwable) {
    Result.failure(e)
}
