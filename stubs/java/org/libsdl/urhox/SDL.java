/*
 * Stand-in for org.libsdl.urhox.SDL of the SDL fork that the Urho3D engine ships: the process-wide
 * context SDL keeps once its JNI is set up (a null context means the setup has not run yet).
 */
package org.libsdl.urhox;

import android.content.Context;

public class SDL {
    public static Context mContext;
}
