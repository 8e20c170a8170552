/*
 * Lets a commit run only while a run's generation still equals the stored version, with the check
 * and the commit made under the instance lock.
 */
package unnamed;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class CommitGuard {
    public Integer cachedValue;
    public boolean flagged;
    public long version;

    public final synchronized boolean compareAndCommit(AutoTestRun run, Function0 commit) {
        Intrinsics.checkNotNullParameter(commit, "commit");
        // Example: generation 3 with version 3 runs commit and returns its Boolean; version 4
        // returns false and never runs commit.
        return run.generation == this.version && ((Boolean) commit.invoke()).booleanValue();
    }

    public final synchronized boolean matchesVersion(AutoTestRun run) {
        return run.generation == this.version;
    }
}
