/*
 * Result holder carrying an optional error. Shared SUCCESS and FAILURE instances are built at
 * class load unless BuildFlags.disableSharedOutcomes is set, in which case both stay null.
 */
package unnamed;

public final class Outcome {
    public static Outcome SUCCESS;
    public static Outcome FAILURE;
    public final Throwable error;

    static {
        Outcome outcome;
        if (BuildFlags.disableSharedOutcomes) {
            outcome = null;
        } else {
            outcome = new Outcome(null, false);
        }
        SUCCESS = outcome;
        FAILURE = BuildFlags.disableSharedOutcomes ? null : new Outcome(null, true);
    }

    public Outcome(Throwable error, boolean failed) {
        this.error = error;
    }
}
