/*
 * Error state that carries the Exception behind a failure, next to the version identifier handed
 * to BaseErrorState.
 */
package unnamed;

public final class ExceptionResult extends BaseErrorState {

    public final Exception error;

    public ExceptionResult(VersionIdentifier versionIdentifier, Exception error) {
        super(versionIdentifier);
        this.error = error;
    }
}
