/*
 * Wraps another timeline and passes period and window lookups to the base class. It then marks
 * each filled object as a placeholder before returning it.
 */
package unnamed;

public final class MarkingTimeline extends ForwardingTimeline {
    public MarkingTimeline(Timeline timeline) {
        super(timeline);
    }

    @Override // unnamed.ForwardingTimeline
    public final TimelineWindow getPeriod(int i, TimelineWindow timelineWindow, boolean flag) {
        super.getPeriod(i, timelineWindow, flag);
        // The flag is set after the forwarded call so the wrapped timeline's fill cannot overwrite
        // it.
        timelineWindow.placeholder = true;
        return timelineWindow;
    }

    @Override // unnamed.ForwardingTimeline
    public final TimelineWindow2 getWindow(int i, TimelineWindow2 timelineWindow2, long time) {
        super.getWindow(i, timelineWindow2, time);
        timelineWindow2.placeholder = true;
        return timelineWindow2;
    }
}
