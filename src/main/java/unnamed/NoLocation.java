package unnamed;

/** A game cache directory that does not exist (yet): nothing to measure there. */
public final class NoLocation implements DirectoryState {
    public static final NoLocation INSTANCE = new NoLocation();

    private NoLocation() {
    }

    @Override
    public String toString() {
        return "NoLocation";
    }
}
