/*
 * Pairs a uid with the timeline read from a MaskingMediaSource at construction; getOwner returns
 * that captured timeline.
 */
package unnamed;

public final class UidEntry implements UidTimelineHolder {
    public final Object uid;
    public Timeline timeline;

    public UidEntry(Object obj, MaskingMediaSource maskingMediaSource) {
        this.uid = obj;
        this.timeline = maskingMediaSource.timeline;
    }

    @Override
    public final Timeline getOwner() {
        return this.timeline;
    }

    @Override
    public final Object getUid() {
        return this.uid;
    }
}
