package unnamed;

/**
 * A share link the host made for a game: the tracked link that is shared and the original link it
 * tracks.
 */
public final class ShareLinkResult {
    private final String trackedLink;
    private final String originalLink;

    public ShareLinkResult(String trackedLink, String originalLink) {
        this.trackedLink = trackedLink;
        this.originalLink = originalLink;
    }

    public String getTrackedLink() {
        return trackedLink;
    }

    public String getOriginalLink() {
        return originalLink;
    }
}
