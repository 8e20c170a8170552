/*
 * An item-decoration base class. Its state-taking callbacks forward to deprecated overloads
 * without the state, so a subclass can override either form and still be called.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class LegacyItemDecoration {
    @Deprecated
    public void onDraw(Canvas canvas, RecyclerView recyclerView) {
    }

    @Deprecated
    public void onDrawOver(Canvas canvas, RecyclerView recyclerView) {
    }

    public void onDraw(Canvas c, RecyclerView parent, RecyclerViewState state) {
        onDraw(c, parent);
    }

    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerViewState state) {
        onDrawOver(c, parent);
    }

    @Deprecated
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        // By default every side of the offset is zero.
        outRect.set(0, 0, 0, 0);
    }

    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerViewState state) {
        // Gets the layout position through the layout params' owner before calling the
        // position-based overload. The view must carry RecyclerLayoutParams, or the cast throws.
        getItemOffsets(outRect, ((RecyclerLayoutParams) view.getLayoutParams()).owner.getLayoutPosition(), parent);
    }
}
