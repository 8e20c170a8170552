/*
 * Gesture callbacks whose behaviour is chosen by the integer mode given at construction, with
 * modes that lack a case falling back to the SimpleOnGestureListener defaults. Mode 0 claims every
 * down event and, on a scroll or single tap-up, calls E() on the target activity only while that
 * activity's E flag is set and G is clear. Mode 1 copies the down event's Y and the result of F()
 * into the activity under the same condition. Mode 2 consumes double taps.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.bytedance.sdk.openadsdk.core.activity.base.TTSevenScreenWebPageActivity;
import kotlin.jvm.internal.Intrinsics;

/**
 * 处理手势监听
 */
public final class GestureListener extends GestureDetector.SimpleOnGestureListener
{
    public final int mode;
    public final Object target;

    public GestureListener(Object target, int mode)
    {
        this.mode = mode;
        this.target = target;

    }

    @Override
    public boolean onDown(MotionEvent e)
    {
        // Modes 0 and 1 both consume the down event, even when mode 1 has nothing to record.
        switch (mode) {
            default:
                return super.onDown(e);
            case 0:
                return true;
            case 1:
                TTSevenScreenWebPageActivity activity=(TTSevenScreenWebPageActivity)target;
                if (activity.E && !activity.G) {
                    activity.M = e.getY();
                    activity.N = activity.F();
                }
                return true;
        }
    }

    @Override
    public boolean onDoubleTap(MotionEvent ev)
    {
        // Mode 2 breaks out to the shared return true, so double taps are always reported as
        // handled in that mode.
        switch (mode) {
            default:
                return super.onDoubleTap(ev);
            case 2:
                Intrinsics.checkNotNullParameter(ev, "e");
                ev.getX();
                ev.getY();

                break;
        }
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
        switch (mode) {
            default:
                return super.onScroll(e1, e2, distanceX, distanceY);
            case 0:
                TTSevenScreenWebPageActivity activity=(TTSevenScreenWebPageActivity)target;
                // The scroll is consumed only when E() was called; otherwise false leaves it
                // unhandled.
                if (activity.E && !activity.G) {
                    activity.E();

                    return true;
                }
                return false;
        }
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e)
    {

        switch (mode) {
            default:
                return super.onSingleTapUp(e);
            case 0:
                TTSevenScreenWebPageActivity activity=(TTSevenScreenWebPageActivity)target;
                if (activity.E && !activity.G) {


                    activity.E();
                    return true;
                }
        }

        // Mode 0 reaches this line when E is clear or G is set, so the tap is reported as
        // unhandled.
        return false;
    }

}
