package unnamed;

/**
 * The session the steps of runSteps (StepSequenceRunner) run in, handed on to each stage; the
 * first commit calls nothing on it.
 */
public interface TransactionHost {
}
