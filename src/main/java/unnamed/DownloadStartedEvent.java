package unnamed;

/**
 * A mini-app package's download has started; adds nothing to BaseErrorState beyond being a distinct type.
 */
public final class DownloadStartedEvent extends BaseErrorState {
    public DownloadStartedEvent(VersionIdentifier info) {
        super(info);
    }
}
