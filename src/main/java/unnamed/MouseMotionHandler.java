/*
 * Mouse handler that adds relative-mode support on top of MotionHandlerBase. While relative mode
 * is on, hover moves from a mouse are sent to SDL as relative deltas, and pointer positions are
 * read from the relative axes.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

import org.libsdl.urhox.SDLActivity;

public class MouseMotionHandler extends MotionHandlerBase {
    public boolean relativeMode = false;

    @Override
    public boolean onGenericMotion(View v, MotionEvent motionEvent) {
        // Relative mouse motion from a mouse source is reported through the relative axes
        if (this.relativeMode && motionEvent.getSource() == 8194) {
            int action = motionEvent.getActionMasked();
            // Only hover-move events take this path. Other actions and sources go to the base
            // handler.
            if (action == 7) {
                // Button 0 is sent with the axis values as x and y. The final true tells SDL they
                // are relative.
                SDLActivity.onNativeMouse(0, action, motionEvent.getAxisValue(27), motionEvent.getAxisValue(28), true);
                return true;
            }
        }
        return super.onGenericMotion(v, motionEvent);
    }

    @Override
    public boolean setRelativeMode(boolean enabled) {
        // Always accepts the change and reports success. Nothing else is reconfigured.
        this.relativeMode = enabled;
        return true;
    }

    @Override
    public boolean isRelative() {
        return this.relativeMode;
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public float getPointerX(MotionEvent event) {
        // In relative mode this returns the motion delta instead of the first pointer's absolute
        // x.
        if (this.relativeMode) {
            return event.getAxisValue(27);
        }
        return event.getX(0);
    }

    @Override
    public float getPointerY(MotionEvent event) {
        if (this.relativeMode) {
            return event.getAxisValue(28);
        }
        return event.getY(0);
    }
}
