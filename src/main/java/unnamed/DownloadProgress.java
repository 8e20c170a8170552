package unnamed;

/** Bytes of a mini-app package downloaded so far, of total. */
public final class DownloadProgress extends BaseErrorState {
    public final long current;
    public final long total;

    public DownloadProgress(VersionIdentifier identity, long current, long total) {
        super(identity);
        this.current = current;
        this.total = total;
    }
}
