package unnamed;

import android.view.MotionEvent;
import android.view.View;

/**
 * The kind field selects the behaviour: 0 never consumes touches (the started game view's
 * listener, GameStartListener).
 */
public final class SwipeTouchListener implements View.OnTouchListener {
    public final int kind;
    public final Object target;

    public SwipeTouchListener(Object instance, int n) {
        this.kind = n;
        this.target = instance;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        int i = this.kind;
        switch (i) {
            case 0:
                return false;
            // Kind 1 (a SlideAnimator swipe-reveal row) and the share dialog's kind are left out
            // (DROPPED-CASES.md): their types exist nowhere and nothing creates them.
            default:
                return false;
        }
    }
}
