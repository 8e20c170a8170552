package unnamed

/** The pipeline runSteps (StepSequenceRunner) runs its stages on, each with its step's index. */
interface SuspendOwner {
    suspend fun runStage1(session: TransactionHost, index: Int)

    suspend fun runStage2(session: TransactionHost, index: Int)
}
