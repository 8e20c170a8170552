/*
 * Touch listener whose behaviour depends on a mode fixed at construction: modes 2, 3 and any other
 * value call performClick when the finger lifts, while modes 0 and 1 do nothing. Every event is
 * reported as consumed, so the view's own touch handling never runs.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

public final class ModeTouchListener implements View.OnTouchListener {
    public final int mode;

    public ModeTouchListener(final int mode) {
        this.mode = mode;
    }

    @Override
    public final boolean onTouch(final View view, final MotionEvent event) {
        switch (this.mode) {
            default: {
                // Only ACTION_UP clicks; down and move events are swallowed without effect.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    view.performClick();
                    break;
                }
                break;
            }
            case 3: {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    view.performClick();
                    break;
                }
                break;
            }
            case 2: {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    view.performClick();
                    break;
                }
                break;
            }
            case 1: {
                break;
            }
            // Returns early, but with the same result as mode 1.
            case 0: {
                return true;
            }
        }
        return true;
    }
}
