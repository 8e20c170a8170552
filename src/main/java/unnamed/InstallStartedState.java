package unnamed;

/**
 * A downloaded mini-app package's install has started (the loading UI shows Installing).
 */
public final class InstallStartedState extends BaseErrorState {
    public InstallStartedState(VersionIdentifier identity) {
        super(identity);
    }
}
