/*
 * Callback interface taking a NestedScrollView with its new and old X and Y scroll positions.
 */
package unnamed;

import androidx.core.widget.NestedScrollView;

public interface NestedScrollChangeListener {

    void onScrollChange(NestedScrollView scrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY);
}
