/*
 * Adapts a DatabaseWrapper to the transaction and connection interfaces. A plain statement runs in
 * a session that closes after its block. A transaction waits for the database, begins in the
 * requested mode and ends in a finally block.
 */
package unnamed

class TransactionRunner(
    private val database: DatabaseWrapper,
) : TransactionExecutor, ConnectionAccessor {

    /**
     * use closes the session whether the block returns or throws.
     */
    override suspend fun execute(sql: String, block: (DatabaseTransaction) -> Any?): Any? {
        database.createSession(sql).use { session ->
            return block(session)
        }
    }

    override fun getScope(): DatabaseConnection = database

    override suspend fun resolve(): Boolean {
        return database.database.awaitScope()
    }

    override suspend fun resolveWith(type: TransactionMode, block: suspend (TransactionHandle) -> Any?): Any? {
        return executeTransaction(type, block)
    }

    /**
     * setSuccessful is reached only if the block returns; endTransaction and a further awaitScope
     * run in finally either way.
     */
    suspend fun executeTransaction(
        transactionType: TransactionMode,
        block: suspend (TransactionHandle) -> Any?
    ): Any? {
        val session = database.database
        session.awaitScope()
        when (transactionType) {
            TransactionMode.EXCLUSIVE -> session.beginExclusive()
            TransactionMode.IMMEDIATE -> session.beginWrite()
            TransactionMode.DEFERRED -> session.beginRead()
        }
        try {
            val invoke = block(TransactionHandle(this, 1))
            session.setSuccessful()
            return invoke
        } finally {
            session.endTransaction()
            session.awaitScope()
        }
    }
}
