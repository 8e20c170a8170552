/*
 * Container event value that carries an exit reason. Equality and hash depend on the reason alone.
 */
package unnamed;

public final class ForceStop implements ContainerEvent {
    public final ExitReason reason;

    public ForceStop(ExitReason reason) {
        this.reason = reason;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        // Reasons are compared with ==, so two events are equal only when they hold the same
        // reason object.
        return object instanceof ForceStop && this.reason == ((ForceStop) object).reason;
    }

    @Override
    public int hashCode() {
        // A null reason makes this throw NullPointerException. toString below always reports
        // runtimeFamily as null.
        return 31 * this.reason.hashCode();
    }

    @Override
    public String toString() {
        return "ForceStop(reason=" + this.reason + ", runtimeFamily=null)";
    }
}
