package unnamed

// Batches stay at the size forEachChunk and processInBatches take in one call.
private const val BATCH_SIZE = 500

/** Splits rows into consecutive batches of at most 500, keeping their order. */
fun splitBatches(items: List<Any?>): List<List<Any?>> = items.chunked(BATCH_SIZE)
