package unnamed

public suspend fun <R> observeTables(session: TransactionHost, database: DatabaseBase, body: SuspendLaunchAction<R>): R {
    val mode = TransactionMode.IMMEDIATE
    // Sync invalidation state only when no transaction is already open, so nested calls skip it.
    if (!session.inTransaction()) {
        database.invalidationTracker.sync()
    }
    val result = session.withTransaction(mode) { body.invoke(this) }
    if (!session.inTransaction()) {
        // Outside of any transaction now: schedule a refresh of the invalidated tables
        val tracker = database.invalidationTracker
        tracker.implementation.refreshInvalidationAsync(tracker.onRefreshScheduled, tracker.onRefreshCompleted)
    }
    return result
}
