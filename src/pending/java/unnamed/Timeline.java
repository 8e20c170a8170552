/*
 * Abstract timeline of windows, each spanning a range of periods; subclasses supply counts,
 * indexed lookups and period ids. Navigation is derived from these. Window order follows a mode: 0
 * stops after the last window, 1 stays on the same window, 2 wraps. Period stepping crosses into
 * the next window's first period, and a window position maps to a period id plus an offset. equals
 * and hashCode compare windows, periods and the mode-0 order, and window and period arguments are
 * filled in place as scratch objects.
 */
package unnamed;

import android.util.Pair;

public abstract class Timeline {
    public static final PlaceholderWindow EMPTY_WINDOW;

    static {
        PlaceholderWindow placeholderWindow = new PlaceholderWindow();
        EMPTY_WINDOW = placeholderWindow;
        MediaUtil.reserveKey(0);
        MediaUtil.reserveKey(1);
        MediaUtil.reserveKey(2);
    }

    /**
     * For either flag, the default order starts at 0 and ends at count - 1. -1 signals an empty
     * timeline, and overriding subclasses may use the flag.
     */
    public int getFirstWindowIndex(boolean flag) {
        if (isEmpty()) {
            return -1;
        }
        return 0;
    }

    public int getLastWindowIndex(boolean flag) {
        if (isEmpty()) {
            return -1;
        }
        return getWindowCount() - 1;
    }

    /**
     * Steps over periods. If periodIndex is not the last period of its window, the result is
     * periodIndex + 1. Otherwise it moves to the next window by mode and returns that window's
     * first period, or -1 at the end. For a last window covering periods 3 to 5, 4 gives 5, and 5
     * with mode 0 gives -1.
     */
    public final int getNextWindowIndex(int periodIndex, TimelineWindow period, TimelineWindow2 window, int mode, boolean flag) {
        int windowIndex = getPeriod(periodIndex, period, false).windowIndex;
        if (getWindow(windowIndex, window, 0L).lastPeriodIndex == periodIndex) {
            int nextIndex = getNextIndex(windowIndex, mode, flag);
            if (nextIndex == -1) {
                return -1;
            }
            return getWindow(nextIndex, window, 0L).firstPeriodIndex;
        }
        return periodIndex + 1;
    }

    /**
     * Any mode other than 0, 1 or 2 throws IllegalStateException. With 3 windows, starting from
     * index 2, mode 0 gives -1, mode 1 gives 2 and mode 2 gives 0.
     */
    public int getNextIndex(int index, int mode, boolean flag) {
        if (mode == 0) {
            if (index == getLastWindowIndex(flag)) {
                return -1;
            }
            return index + 1;
        }
        if (mode != 1) {
            if (mode == 2) {
                if (index == getLastWindowIndex(flag)) {
                    return getFirstWindowIndex(flag);
                }
                return index + 1;
            }
            throw new IllegalStateException();
        }
        return index;
    }

    @Override
    public boolean equals(Object obj) {
        // Equal when window and period counts, every window, every period (fetched with flag
        // true), the first and last indices and the mode-0 successor chain all match.
        if (this != obj) {
            if (obj instanceof Timeline) {
                Timeline other = (Timeline) obj;
                if (other.getWindowCount() == getWindowCount() && other.getPeriodCount() == getPeriodCount()) {
                    TimelineWindow2 window = new TimelineWindow2();
                    TimelineWindow period = new TimelineWindow();
                    TimelineWindow2 otherWindow = new TimelineWindow2();
                    TimelineWindow otherPeriod = new TimelineWindow();
                    for (int i = 0; i < getWindowCount(); i++) {
                        if (!getWindow(i, window, 0L).equals(other.getWindow(i, otherWindow, 0L))) {
                            return false;
                        }
                    }
                    for (int i = 0; i < getPeriodCount(); i++) {
                        if (!getPeriod(i, period, true).equals(other.getPeriod(i, otherPeriod, true))) {
                            return false;
                        }
                    }
                    int index = getFirstWindowIndex(true);
                    if (index != other.getFirstWindowIndex(true)) {
                        return false;
                    }
                    int lastIndex = getLastWindowIndex(true);
                    if (lastIndex != other.getLastWindowIndex(true)) {
                        return false;
                    }
                    int nextIndex;
                    // Compares each successor along the mode-0 chain from first to last. An empty
                    // timeline has first and last both -1, so the loop is skipped.
                    for (; index != lastIndex; index = nextIndex) {
                        nextIndex = getNextIndex(index, 0, true);
                        if (nextIndex != other.getNextIndex(index, 0, true)) {
                            return false;
                        }
                    }
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    public abstract int getIndexOfPeriod(Object obj);

    public abstract TimelineWindow getPeriod(int index, TimelineWindow period, boolean flag);

    /**
     * Resolves the id to an index through getIndexOfPeriod and fills period with flag true; the
     * result for an unknown id depends on the subclass.
     */
    public TimelineWindow getPeriodById(Object id, TimelineWindow period) {
        return getPeriod(getIndexOfPeriod(id), period, true);
    }

    public abstract int getPeriodCount();

    @Override
    public int hashCode() {
        TimelineWindow2 window = new TimelineWindow2();
        TimelineWindow period = new TimelineWindow();
        // Starts at 7 * 31 = 217 plus the window count, then folds in each window, the period
        // count, each period and each index in mode-0 order.
        int windowHash = getWindowCount() + 217;
        for (int i = 0; i < getWindowCount(); i++) {
            windowHash = windowHash * 31 + getWindow(i, window, 0L).hashCode();
        }
        int result = getPeriodCount() + windowHash * 31;
        for (int i = 0; i < getPeriodCount(); i++) {
            result = result * 31 + getPeriod(i, period, true).hashCode();
        }
        // Stops when getNextIndex returns -1 after the last window. On an empty timeline the first
        // index is already -1, so nothing is added.
        for (int index = getFirstWindowIndex(true); index != -1; index = getNextIndex(index, 0, true)) {
            result = result * 31 + index;
        }
        return result;
    }

    /**
     * Same as getPeriodPositionUs with a zero offset. getClass() fails fast with a
     * NullPointerException when that returns null, which happens when neither the position nor the
     * window default is set.
     */
    public final Pair getPeriodPosition(TimelineWindow2 window, TimelineWindow period, int windowIndex, long positionUs) {
        Pair periodPositionUs = getPeriodPositionUs(window, period, windowIndex, positionUs, 0L);
        periodPositionUs.getClass();
        return periodPositionUs;
    }

    public final Pair getPeriodPositionUs(TimelineWindow2 window, TimelineWindow period, int windowIndex, long positionUs, long offset) {
        mk.o(windowIndex, getWindowCount());
        getWindow(windowIndex, window, offset);
        // -9223372036854775807 (Long.MIN_VALUE + 1) means no position. The window's default is
        // used instead, and if that is also this value, null is returned.
        if (positionUs == -9223372036854775807L) {
            positionUs = window.defaultPositionUs;
            if (positionUs == -9223372036854775807L) {
                return null;
            }
        }
        int periodIndex = window.firstPeriodIndex;
        getPeriod(periodIndex, period, false);
        // Advances while the next period starts at or before positionUs, and stops early on an
        // exact start match. For example, periods starting at 0, 1000 and 2500 with positionUs
        // 1800 end on the second period.
        while (periodIndex < window.lastPeriodIndex && period.positionInWindowUs != positionUs) {
            int nextPeriodIndex = periodIndex + 1;
            if (getPeriod(nextPeriodIndex, period, false).positionInWindowUs > positionUs) {
                break;
            }
            periodIndex = nextPeriodIndex;
        }
        getPeriod(periodIndex, period, true);
        // The offset inside the period is capped at durationUs - 1 when the duration is known and
        // floored at 0. For example, start 1000, duration 500 and position 1800 give min(800, 499)
        // = 499.
        long relativeUs = positionUs - period.positionInWindowUs;
        long durationUs = period.durationUs;
        if (durationUs != -9223372036854775807L) {
            relativeUs = Math.min(relativeUs, durationUs - 1);
        }
        long clampedUs = Math.max(0L, relativeUs);
        Object id = period.id;
        // A null period id fails here with a NullPointerException instead of being returned.
        id.getClass();
        return Pair.create(id, Long.valueOf(clampedUs));
    }

    /**
     * Mirrors getNextIndex with the flag false. Mode 0 gives -1 before the first window, 1 stays
     * put, 2 wraps to the last window, and any other mode throws.
     */
    public int getPreviousIndex(int index, int mode) {
        if (mode == 0) {
            if (index == getFirstWindowIndex(false)) {
                return -1;
            }
            return index - 1;
        }
        if (mode != 1) {
            if (mode == 2) {
                if (index == getFirstWindowIndex(false)) {
                    return getLastWindowIndex(false);
                }
                return index - 1;
            }
            throw new IllegalStateException();
        }
        return index;
    }

    public abstract Object getPeriodId(int index);

    public abstract TimelineWindow2 getWindow(int index, TimelineWindow2 window, long offset);

    /**
     * Fills window for index with a zero offset and drops the returned reference.
     */
    public final void loadWindow(int index, TimelineWindow2 window) {
        getWindow(index, window, 0L);
    }

    public abstract int getWindowCount();

    public final boolean isEmpty() {
        return getWindowCount() == 0;
    }
}
