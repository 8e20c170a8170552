/*
 * Error state that keeps a version identifier together with the throwable that caused the failure.
 */
package unnamed;

public final class FailedState extends BaseErrorState {
    public final Throwable cause;

    public FailedState(VersionIdentifier version, Throwable cause) {
        super(version);
        this.cause = cause;
    }
}
