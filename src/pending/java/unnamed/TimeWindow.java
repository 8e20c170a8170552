/*
 * Time window with a fixed start, end and limit, plus an offset, count and lastTime that can
 * change, and its own timestamp queue. UNSET has a zero count and the same sentinel in every time
 * field; lastTime also starts at that sentinel.
 */
package unnamed;

public final class TimeWindow {

  public static final TimeWindow UNSET = new TimeWindow(
      0,
      -9223372036854775807L,
      -9223372036854775807L,
      -9223372036854775807L,
      -9223372036854775807L);
  public boolean active;
  public final long start;
  public final long end;
  public final long limit;
  public long offset;
  public int count;
  public final TimestampQueue queue;
  public long lastTime;

  public TimeWindow(int count, long start, long end, long limit, long offset) {
    this.start = start;
    this.end = end;
    this.limit = limit;
    this.offset = offset;
    this.count = count;
    this.queue = new TimestampQueue();
    this.lastTime = -9223372036854775807L;
  }
}
