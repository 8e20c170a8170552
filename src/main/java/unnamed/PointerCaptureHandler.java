/*
 * Mouse input handler for the SDL content view that uses Android pointer capture for relative
 * mode. setRelativeMode requests or releases capture and records the state that isRelative and
 * requestCapture read. onGenericMotion sends joystick-type sources to SDLControllerManager and
 * mouse sources to SDLActivity.onNativeMouse with a relative flag. In DeX mode below API 27
 * (O_MR1), relative mode is reported unsupported and refused.
 */
package unnamed;

import android.os.Build;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import org.libsdl.urhox.SDLActivity;
import org.libsdl.urhox.SDLControllerManager;

public final class PointerCaptureHandler extends MouseMotionHandler
{
    /**
     * True while pointer capture was last enabled through setRelativeMode.
     */
    public boolean pointerCaptured = false;

    @Override
    public float getPointerX(MotionEvent event)
    {
        // Only the first pointer's coordinate is used.
        return event.getX(0);
    }

    @Override
    public float getPointerY(MotionEvent event)
    {
        return event.getY(0);
    }

    @Override
    public boolean isRelative()
    {
        return pointerCaptured;
    }

    @Override
    public void requestCapture()
    {
        // Capture is requested again only while relative mode is on, and never in DeX mode.
        if (pointerCaptured && !SDLActivity.isDeXMode()) {
            SDLActivity.getContentView().requestPointerCapture();
        }
    }

    @Override
    public boolean setRelativeMode(boolean enabled)
    {
        // Same condition as isSupported: the call is refused with false and the captured state is
        // left unchanged.
        if (SDLActivity.isDeXMode() && Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
            return false;
        }

        if (enabled) {
            SDLActivity.getContentView().requestPointerCapture();
        } else {
            SDLActivity.getContentView().releasePointerCapture();
        }

        // The state is recorded whether or not the view actually grants the capture request.
        pointerCaptured = enabled;
        return true;
    }

    @Override
    public boolean isSupported()
    {
        return !SDLActivity.isDeXMode() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1;
    }

    @Override
    public boolean onGenericMotion(View v, MotionEvent event)
    {
        int eventSource = event.getSource();

        // The source is compared for exact equality, so an event whose source combines several
        // classes matches no case and returns false.
        switch (eventSource) {
            case InputDevice.SOURCE_DPAD:
            case InputDevice.SOURCE_GAMEPAD:
            case InputDevice.SOURCE_JOYSTICK:
                return SDLControllerManager.handleJoystickMotionEvent(event);

            // Absolute mouse input
            case InputDevice.SOURCE_MOUSE:
            case 12290: {
                int action = event.getActionMasked();
                if (action == MotionEvent.ACTION_HOVER_MOVE) {
                    // Hover moves pass absolute coordinates with relative set to false. Scrolls
                    // pass the horizontal and vertical scroll axes in place of x and y.
                    SDLActivity.onNativeMouse(0, action, event.getX(0), event.getY(0), false);
                    return true;
                } else if (action == MotionEvent.ACTION_SCROLL) {
                    SDLActivity.onNativeMouse(0, action, event.getAxisValue(MotionEvent.AXIS_HSCROLL, 0),
                                        event.getAxisValue(MotionEvent.AXIS_VSCROLL, 0), false);
                    return true;
                }
                return false;
            }

            // Handle relative mouse input
            case InputDevice.SOURCE_MOUSE_RELATIVE: {
                int action = event.getActionMasked();
                if (action == MotionEvent.ACTION_HOVER_MOVE) {
                    // Moves from a captured pointer are passed with relative set to true.
                    SDLActivity.onNativeMouse(0, action, event.getX(0), event.getY(0), true);
                    return true;
                } else if (action == MotionEvent.ACTION_SCROLL) {
                    SDLActivity.onNativeMouse(0, action, event.getAxisValue(MotionEvent.AXIS_HSCROLL, 0),
                                        event.getAxisValue(MotionEvent.AXIS_VSCROLL, 0), false);
                    return true;
                }
                return false;
            }
        }

        return false;
    }
}
