package unnamed

/** A step of runSteps (StepSequenceRunner): materialize steps are skipped, stages run. */
enum class StepKind {
    Materialize,
    Stage1,
    Stage2,
}
