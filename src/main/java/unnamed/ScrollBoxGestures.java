package unnamed;

import android.view.View;

import java.lang.reflect.Field;

/**
 * Reads the gesture state of a page scroll box (the parent of the view that scrolls): when the
 * touch that drives it went down, how many scrolls the page itself applied, and whether it is being
 * dragged. The box keeps these to itself, so they are read by field; a box without them gives none.
 */
public final class ScrollBoxGestures {
    static final String SCROLL_BOX = "com.melritec.nsh.ScrollBox";
    static volatile Field downTime;
    static volatile Field applied;
    static volatile Field dragging;
    static volatile boolean looked;

    private ScrollBoxGestures() {
    }

    static synchronized void lookUp() {
        if (looked) {
            return;
        }
        looked = true;
        try {
            Class<?> box = Class.forName(SCROLL_BOX);
            Field down = box.getDeclaredField("downTime");
            Field apply = box.getDeclaredField("applied");
            Field drag = box.getDeclaredField("dragging");
            down.setAccessible(true);
            apply.setAccessible(true);
            drag.setAccessible(true);
            downTime = down;
            applied = apply;
            dragging = drag;
        } catch (ReflectiveOperationException | RuntimeException e) {
            downTime = null;
        }
    }

    public static boolean isScrollAvailable() {
        lookUp();
        return downTime != null;
    }

    static boolean isBox(View view) {
        return view != null && SCROLL_BOX.equals(view.getClass().getName()) && isScrollAvailable();
    }

    /** -1 when no touch of the box's own went down. */
    public static long getScrollDownTime(View view) {
        try {
            return isBox(view) ? downTime.getLong(view) : -1L;
        } catch (IllegalAccessException e) {
            return -1L;
        }
    }

    public static int getAppliedScroll(View view) {
        try {
            return isBox(view) ? applied.getInt(view) : 0;
        } catch (IllegalAccessException e) {
            return 0;
        }
    }

    public static boolean isScrollActive(View view) {
        try {
            return isBox(view) && dragging.getBoolean(view);
        } catch (IllegalAccessException e) {
            return false;
        }
    }
}
