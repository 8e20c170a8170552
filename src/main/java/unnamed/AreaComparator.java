package unnamed;

import android.util.Size;

import java.util.Comparator;

/** Compares the two sizes in terms of the total number of pixels. */
public final class AreaComparator implements Comparator {

  public final boolean descending;

  public AreaComparator(boolean descending) {
    this.descending = descending;
  }

  @Override // java.util.Comparator
  public final int compare(Object obj, Object obj2) {
    Size o1 = (Size) obj;
    Size o2 = (Size) obj2;
    // Areas use long, so 50000 x 50000 cannot overflow int. Taking the sign rather than casting
    // keeps the result in range.
    long callSuper = ((long) o1.getWidth() * o1.getHeight()) - ((long) o2.getWidth() * o2.getHeight());
    int i = callSuper == 0 ? 0 : callSuper < 0 ? -1 : 1;
    return this.descending ? i * -1 : i;
  }
}
