package unnamed;

/**
 * What the launcher checked a DradaBex launch's resource against: the resource's path and the
 * SHA of its descriptor. A ticket without either is refused (GameLaunchSession.start).
 */
public final class LaunchEvidence {
    public final String resourcePath;
    public final String descriptorSha;

    public LaunchEvidence(String resourcePath, String descriptorSha) {
        this.resourcePath = resourcePath;
        this.descriptorSha = descriptorSha;
    }
}
