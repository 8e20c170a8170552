/*
 * Stand-in for org.libsdl.urhox.SDLControllerManager of the SDL fork that the Urho3D engine ships:
 * the JNI setup, initialize and joystick motion the app calls. No game controllers are attached
 * here, so no joystick event is consumed.
 */
package org.libsdl.urhox;

import android.view.MotionEvent;

public class SDLControllerManager {
    public static native void nativeSetupJNI();

    public static void initialize() {
    }

    public static boolean handleJoystickMotionEvent(MotionEvent event) {
        return false;
    }
}
