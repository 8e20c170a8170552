/*
 * Adds an anchor index and anchor flags to RecyclerLayoutParams.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public final class ExtendedLayoutParams extends RecyclerLayoutParams {

  public int anchorIndex;
  public int anchorFlags;

  public ExtendedLayoutParams(int width, int height) {
    super(width, height);
    // Only this constructor sets anchorIndex to -1; the other constructors leave it at Java's
    // default of 0, so they do not mark it as unset.
    anchorIndex = -1;
    anchorFlags = 0;
  }

  public ExtendedLayoutParams(Context c, AttributeSet attrs) {
    super(c, attrs);
  }

  public ExtendedLayoutParams(ViewGroup.LayoutParams source) {
    super(source);
  }

  public ExtendedLayoutParams(ViewGroup.MarginLayoutParams source) {
    super(source);
  }
}
