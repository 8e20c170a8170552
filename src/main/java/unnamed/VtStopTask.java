package unnamed;

/**
 * The TapDB reporter's stop after a privacy decline, on the reporter's executor: the bound user is
 * withdrawn from the SDK, as a dispatch without consent withdraws it. kind is the dispatcher's slot
 * for this step.
 */
public final class VtStopTask implements Runnable {
    public final TapDbReporter reporter;
    public final int kind;

    public VtStopTask(TapDbReporter reporter, int kind) {
        this.reporter = reporter;
        this.kind = kind;
    }

    @Override
    public final void run() {
        reporter.withdrawUser();
    }
}
