/*
 * Pairs a ScheduledEntry with an int priority and orders pairs by priority alone, smallest value
 * first.
 */
package unnamed;

public final class PrioritizedItem implements Comparable {
    public final int priority;
    public final ScheduledEntry item;

    public PrioritizedItem(int priority, ScheduledEntry item) {
        this.priority = priority;
        this.item = item;
    }

    @Override
    public final int compareTo(Object o) {
        PrioritizedItem other = (PrioritizedItem) o;
        // Integer.compare cannot overflow the way subtracting two priorities could. Equal
        // priorities compare as 0, whatever their entries.
        return Integer.compare(this.priority, other.priority);
    }
}
