package unnamed;

import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import org.libsdl.urhox.SDLActivity;
import org.libsdl.urhox.SDLControllerManager;

/**
 * The SDL generic-motion handler MouseMotionHandler and PointerCaptureHandler extend: joystick
 * motion goes to the controller manager, mouse hover and scroll to the engine as absolute input.
 * It has no relative mode and no pointer capture; its subclasses add them.
 */
public class MotionHandlerBase implements View.OnGenericMotionListener {

    @Override
    public boolean onGenericMotion(View v, MotionEvent event) {
        switch (event.getSource()) {
            case InputDevice.SOURCE_DPAD:
            case InputDevice.SOURCE_GAMEPAD:
            case InputDevice.SOURCE_JOYSTICK:
                return SDLControllerManager.handleJoystickMotionEvent(event);
            case InputDevice.SOURCE_MOUSE: {
                int action = event.getActionMasked();
                if (action == MotionEvent.ACTION_HOVER_MOVE) {
                    SDLActivity.onNativeMouse(0, action, event.getX(0), event.getY(0), false);
                    return true;
                } else if (action == MotionEvent.ACTION_SCROLL) {
                    SDLActivity.onNativeMouse(0, action, event.getAxisValue(MotionEvent.AXIS_HSCROLL, 0),
                            event.getAxisValue(MotionEvent.AXIS_VSCROLL, 0), false);
                    return true;
                }
                return false;
            }
            default:
                return false;
        }
    }

    public boolean setRelativeMode(boolean enabled) {
        return false;
    }

    public boolean isRelative() {
        return false;
    }

    public boolean isSupported() {
        return false;
    }

    /** Nothing to capture again without a relative mode. */
    public void requestCapture() {
    }

    public float getPointerX(MotionEvent event) {
        return event.getX(0);
    }

    public float getPointerY(MotionEvent event) {
        return event.getY(0);
    }
}
