/*
 * Timeline with no windows and no periods. Both counts are zero, a uid lookup returns -1 for any
 * input, and every index-based accessor throws IndexOutOfBoundsException because no index is
 * valid. Being stateless, one shared instance serves all callers.
 */
package unnamed;

public final class EmptyTimeline extends Timeline {
    /**
     * Shared instance; the class holds no state.
     */
    public static final EmptyTimeline instance = new EmptyTimeline();

    @Override // unnamed.Timeline
    public final int getIndexOfPeriod(Object obj) {
        return -1;
    }

    @Override // unnamed.Timeline
    public final TimelineWindow getPeriod(int i, TimelineWindow timelineWindow, boolean flag) {
        throw new IndexOutOfBoundsException();
    }

    @Override // unnamed.Timeline
    public final int getPeriodCount() {
        return 0;
    }

    @Override // unnamed.Timeline
    public final Object getUidOfPeriod(int i) {
        throw new IndexOutOfBoundsException();
    }

    @Override // unnamed.Timeline
    public final TimelineWindow2 getWindow(int i, TimelineWindow2 timelineWindow2, long time) {
        throw new IndexOutOfBoundsException();
    }

    @Override // unnamed.Timeline
    public final int getWindowCount() {
        return 0;
    }
}
