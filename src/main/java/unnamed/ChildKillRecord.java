/*
 * Pairs a process id with a wall-clock time in milliseconds.
 */
package unnamed;

public final class ChildKillRecord {

    public final int pid;
    public final long wallMs;

    public ChildKillRecord(int pid, long wallMs) {
        this.pid = pid;
        this.wallMs = wallMs;
    }
}
