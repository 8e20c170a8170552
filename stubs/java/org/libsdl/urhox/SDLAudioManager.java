/*
 * Stand-in for org.libsdl.urhox.SDLAudioManager of the SDL fork that the Urho3D engine ships:
 * only the JNI setup the app calls, served by the Urho3D stand-in in stubs/native.
 */
package org.libsdl.urhox;

public class SDLAudioManager {
    public static native void nativeSetupJNI();
}
