/*
 * Groups a list of items under one timestamp and orders groups by ascending timestamp using
 * Long.compare. A new group starts at one above Long.MIN_VALUE, so it sorts before any group with
 * a set time.
 */
package unnamed;

import java.util.ArrayList;

public final class TimedItem implements Comparable {
    public long timestamp = -9223372036854775807L;
    public final ArrayList items = new ArrayList();

    @Override
    public final int compareTo(Object obj) {
        TimedItem timedItem = (TimedItem) obj;
        return Long.compare(this.timestamp, timedItem.timestamp);
    }
}
