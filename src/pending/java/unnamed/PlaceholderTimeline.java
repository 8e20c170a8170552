/*
 * Wraps a timeline and hides one real period uid behind a shared placeholder object, translating
 * lookups back to the real uid. Windows whose uid equals periodUid report the window placeholder
 * instead.
 */
package unnamed;

import java.util.Objects;

/**
 * A {@link ForwardingTimeline} that replaces one special uid with a placeholder uid, and back.
 */
public final class PlaceholderTimeline extends ForwardingTimeline {

  /**
   * A fresh Object equals only itself, so no real uid can match it.
   */
  public static final Object PLACEHOLDER_UID = new Object();

  public final Object periodUid;
  public final Object placeholderId;

  /**
   * Create a new timeline which replaces a special {@code uid} with a placeholder uid.
   */
  public PlaceholderTimeline(Timeline timeline, Object uid, Object placeholderId) {
    super(timeline);
    this.periodUid = uid;
    this.placeholderId = placeholderId;
  }

  @Override
  public final int getIndexOfPeriod(Object uid) {
    // A query for the placeholder is mapped back to the real id unless placeholderId is null, in
    // which case the uid passes through unchanged.
    return timeline.getIndexOfPeriod(
        PLACEHOLDER_UID.equals(uid) && placeholderId != null ? placeholderId : uid);
  }

  @Override
  public final TimelineWindow getPeriod(
      int periodIndex, TimelineWindow period, boolean setIds) {
    timeline.getPeriod(periodIndex, period, setIds);
    // The uid is swapped only when ids were requested.
    if (Objects.equals(period.uid, placeholderId) && setIds) {
      period.uid = PLACEHOLDER_UID;
    }
    return period;
  }

  @Override
  public final Object getUidOfPeriod(int periodIndex) {
    Object uid = timeline.getUidOfPeriod(periodIndex);
    return Objects.equals(uid, placeholderId) ? PLACEHOLDER_UID : uid;
  }

  @Override
  public final TimelineWindow2 getWindow(
      int windowIndex, TimelineWindow2 window, long defaultPositionUs) {
    timeline.getWindow(windowIndex, window, defaultPositionUs);
    // Windows are matched against periodUid, not placeholderId, and use TimelineWindow2's own
    // placeholder.
    if (Objects.equals(window.uid, periodUid)) {
      window.uid = TimelineWindow2.PLACEHOLDER_UID;
    }
    return window;
  }
}
