package unnamed;

/** One asset of a game manifest that idle prewarm fetches: its uuid, 8-hex hash and extension. */
public final class PrefetchEntry {
    public final String uuid;
    public final String hash;
    public final String ext;

    public PrefetchEntry(String uuid, String hash, String ext) {
        this.uuid = uuid;
        this.hash = hash;
        this.ext = ext;
    }
}
