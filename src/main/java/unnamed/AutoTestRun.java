/*
 * Immutable value pairing a duration in seconds with a generation number. Equality and hashing use
 * both fields, so two runs match only when both values are equal.
 */
package unnamed;

public final class AutoTestRun {
    public final int durationSeconds;
    public final long generation;

    public AutoTestRun(int durationSeconds, long generation) {
        this.durationSeconds = durationSeconds;
        this.generation = generation;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AutoTestRun)) {
            return false;
        }
        AutoTestRun autoTestRun = (AutoTestRun) obj;
        if (this.durationSeconds == autoTestRun.durationSeconds && this.generation == autoTestRun.generation) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // The hash is the generation hash plus 31 times the duration. For example, durationSeconds
        // 2 and generation 5 give 5 + 62 = 67.
        return Long.hashCode(this.generation) + (Integer.hashCode(this.durationSeconds) * 31);
    }

    @Override
    public final String toString() {
        return "DradaBexAutoTestRun(durationSeconds=" + this.durationSeconds + ", generation=" + this.generation + ")";
    }
}
