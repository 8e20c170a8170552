/*
 * A Runnable with two modes chosen by type. Type 0 steps a header fling one animation frame per
 * run. Type 1 runs a CallableTask and posts its result on a Handler. Both modes reuse the three
 * Object fields with different meanings, and each field must hold the type that run casts it to.
 */
package unnamed;

import android.os.Handler;
import android.view.View;
import android.widget.OverScroller;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import java.util.WeakHashMap;

public final class FlingOrCallRunnable
        implements Runnable {

    public final int type;
    public Object layoutOrCallable;
    public Object viewOrCallback;
    public Object behaviorOrHandler;

    public FlingOrCallRunnable(
            HeaderBehavior layout,
            CoordinatorLayout parent,
            View header) {
        this.type = 0;
        this.behaviorOrHandler = layout;
        this.layoutOrCallable = parent;
        this.viewOrCallback = header;
    }

    public FlingOrCallRunnable() {
        // Leaves all three fields null. Before run, layoutOrCallable must be set to a
        // CallableTask, viewOrCallback to a FutureListener, and behaviorOrHandler to a Handler.
        this.type = 1;
    }

    @Override
    public final void run() {
        switch (this.type) {

            case 0: {
                CoordinatorLayout coordinatorLayout = (CoordinatorLayout) layoutOrCallable;
                HeaderBehavior headerBehavior = (HeaderBehavior) behaviorOrHandler;
                View header = (View) viewOrCallback;

                if (header != null) {
                    OverScroller scroller = headerBehavior.scroller;
                    if (scroller != null) {
                        // computeScrollOffset advances the scroller. While the scroller is still
                        // moving, the header follows its current Y and this runnable reposts
                        // itself for the next frame. When it stops, onFlingFinished is called and
                        // no further post is made.
                        if (scroller.computeScrollOffset()) {
                            headerBehavior.setHeaderTopBottomOffset(
                                    coordinatorLayout, header, headerBehavior.scroller.getCurrY());

                            WeakHashMap viewMap = ViewCompat.viewMap;
                            header.postOnAnimation(this);
                        } else {
                            headerBehavior.onFlingFinished(coordinatorLayout, header);
                        }
                    }
                }
                return;
            }

            // Any type other than 0 takes this branch.
            default: {
                Object result = null;
                try {
                    result = ((CallableTask) this.layoutOrCallable).call();
                } catch (Exception e) {
                    // a failed call posts a null result
                }
                FutureListener callback = (FutureListener) this.viewOrCallback;
                ((Handler) this.behaviorOrHandler).post(new TaskRunnable(11, callback, result));
                return;
            }
        }
    }
}
