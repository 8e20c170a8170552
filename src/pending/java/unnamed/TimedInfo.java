/*
 * Pairs TextLayoutParams with start and end millisecond values in final fields; the constructor
 * stores them without checking their order.
 */
package unnamed;

public final class TimedInfo {
    public final TextLayoutParams info;
    public final long startMillis;
    public final long endMillis;

    public TimedInfo(TextLayoutParams info, long startMillis, long endMillis) {
        this.info = info;
        this.startMillis = startMillis;
        this.endMillis = endMillis;
    }
}
