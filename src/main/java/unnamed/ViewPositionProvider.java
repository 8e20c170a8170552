/*
 * Gives access to children by index, a child's index and decorated start, and the bounds inside
 * padding.
 */
package unnamed;

import android.view.View;

public interface ViewPositionProvider {
    View getChildAt(int index);

    int getChildIndex(View altSource);

    int getDecoratedStart(View child);

    int getEndAfterPadding();

    int getStartAfterPadding();
}
