package unnamed;

public final class EmptyTimeline extends AbstractTimeline {

    /**
     * Shared instance; adds nothing to AbstractTimeline.
     */
    public static final EmptyTimeline instance = new EmptyTimeline();
}
