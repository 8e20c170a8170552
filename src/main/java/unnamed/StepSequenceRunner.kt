/*
 * Runs the steps in array order and passes each step's index to the pipeline stage it calls.
 * Materialize steps call nothing.
 */
package unnamed

internal suspend fun runSteps(steps: Array<StepKind>, pipeline: SuspendOwner, session: TransactionHost) {
    steps.forEachIndexed { index, step ->
        when (step) {
            StepKind.Materialize -> {}
            StepKind.Stage1 -> pipeline.runStage1(session, index)
            StepKind.Stage2 -> pipeline.runStage2(session, index)
        }
    }
}
