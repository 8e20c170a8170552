/*
 * Runs database work in transactions and uses them to write a privacy switch state. runTransaction
 * calls block directly on the raw connection when no new transaction is wanted. Otherwise it picks
 * the mode from clearParams, and on the IMMEDIATE path only it may wait for invalidation before
 * the block and notify observers after it. runPrivacyWrite holds a shared mutex, waits for the
 * privacy database to initialize, then writes the state in a new transaction.
 */
package unnamed

import com.taptap.instantgame.sdk.runtime.database.privacy.PrivacyDatabase

suspend fun <R> ResultHandler2.runTransaction(
    database: SettingsProvider,
    clearParams: Boolean,
    createNewTransaction: Boolean,
    block: (Any?) -> R,
    lambdaIndex: Int
): R {
    if (!createNewTransaction) {
        return block((this as RawConnectionAccessor).rawConnection)
    }
    // When clearParams is true, the mode is DEFERRED and the result is returned right after the
    // block, skipping both invalidation steps.
    val transactionMode = if (clearParams) TransactionMode.DEFERRED else TransactionMode.IMMEDIATE
    if (!clearParams) {
        if (!resolve()) {
            val tracker = database.invalidationTracker
            tracker.awaitInvalidation()
        }
    }
    val result = resolveWith(
        transactionMode,
        RawConnectionLambda(lambdaIndex, null, block)
    )
    if (clearParams) {
        return result
    }
    if (!resolve()) {
        val tracker = database.invalidationTracker
        tracker.observers.notifyObservers(
            tracker.tableIds,
            tracker.tableNames
        )
    }
    return result
}


suspend fun ContextProvider.runPrivacyWrite(switchState: String, value: Boolean) {
    val mutex = PrivacyDispatcher.mutex
    // The lock is taken before the try, so unlock in finally runs only once the lock is held; this
    // serializes concurrent privacy writes.
    mutex.lock()
    try {
        runCatching {
            // Wait for the privacy database to finish initializing
            if (!DatabaseHolder.initialized) {
                val latch = DatabaseHolder.initLatch
                if (latch != null) {
                    try {
                        latch.await()
                    } catch (e: InterruptedException) {
                        // The interrupt flag is restored and execution carries on; the dao check
                        // below skips the write if initialization never finished.
                        Thread.currentThread().interrupt()
                    }
                }
            }
            val db = DatabaseHolder.privacyDb
            val dao = if (DatabaseHolder.initialized && db != null) {
                (db.target as PrivacyDatabase).privacyDao
            } else null
            if (dao != null) {
                // A true value is stored as 1 and false as 2.
                val newStatus = if (value) 1 else 2
                withTransaction(
                    dao.database,
                    false,
                    true,
                    StatusUpdateAction(newStatus, switchState, 0)
                )
            }
        }
    } finally {
        mutex.unlock(null)
    }
}
