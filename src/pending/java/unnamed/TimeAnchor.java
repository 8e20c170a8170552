/*
 * A value object holding one offset, built from a TimeAnchorBuilder and convertible back into one.
 * Equality and hash depend on offsetUs alone.
 */
package unnamed;

public class TimeAnchor {
  public final long offsetUs;

  public TimeAnchor(TimeAnchorBuilder builder) {
    String description = Constants.description;
    this.offsetUs = builder.offsetUs;
  }

  public final TimeAnchorBuilder buildUpon() {
    TimeAnchorBuilder builder = new TimeAnchorBuilder(0);
    builder.offsetUs = offsetUs;
    return builder;
  }

  @Override
  public final boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }

    if (!(obj instanceof TimeAnchor)) {
      return false;
    }

    TimeAnchor otherBookmarkInfo = (TimeAnchor) obj;
    return offsetUs == otherBookmarkInfo.offsetUs;
  }

  @Override
  public final int hashCode() {
    int hash = 0;
    // Folds the long into an int and scales it, e.g. offsetUs 5 gives 5 * 923521 = 4617605.
    hash = 31 * hash + (int) (offsetUs ^ (offsetUs >>> 32));
    return hash * 923521;
  }

  static {
    new TimeAnchor(new TimeAnchorBuilder());
    Constants.fieldKey(0);
    Constants.fieldKey(1);
    Constants.fieldKey(2);
    Constants.fieldKey(3);
    Constants.fieldKey(4);
    Constants.fieldKey(5);
    Constants.fieldKey(6);
    Constants.fieldKey(7);
  }

}
