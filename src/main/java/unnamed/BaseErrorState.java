package unnamed;

/**
 * One step of a mini-app package's download and install, for the version it concerns
 * (MiniAppDownloadManager's current state): started, progress, finished, failed, installed.
 */
public abstract class BaseErrorState {
    public final VersionIdentifier identity;

    protected BaseErrorState(VersionIdentifier identity) {
        this.identity = identity;
    }
}
