/*
 * Creates its block from the given function at construction and, when run, prepares it and resumes
 * it with z04.a.
 */
package unnamed;

public final class CoroutineRunner extends ErrorForwarder {
    public final n50 block;

    public CoroutineRunner(f60 context, gy0 function) {
        super(context, false);
        this.block = ((CoroutineBlock) function).create(this, this);
    }

    @Override
    public final void run() {
        n50 block = this.block;
        try {
            n50 prepared = ContinuationHelper.prepare(block);
            BridgeUtils.resumeWithValue(z04.a, prepared);
        } catch (Throwable th) {
            // The failure goes to resumeWith before being rethrown, so the caller of run sees it
            // too.
            resumeWith(j04.m(th));
            throw th;
        }
    }
}
