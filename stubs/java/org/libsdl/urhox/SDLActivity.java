/*
 * Stand-in for org.libsdl.urhox.SDLActivity, the Java side of the SDL fork that the Urho3D engine
 * ships (no registry serves it). Only the members the app calls: it loads the engine's libraries,
 * hangs a plain layout as the content view (there is no GL surface), and once the activity shows
 * prepares the engine thread (started at once unless mImmediateStartEngine is cleared) and reports
 * it through onEngineReady. As SDL does, it hangs the app's clipboard handler (ClipboardWatcher) on
 * the clipboard, which tells the engine of each change.
 * The engine thread runs nativeRunMain, served by the Urho3D stand-in in stubs/native.
 */
package org.libsdl.urhox;

import android.app.Activity;
import android.content.ClipboardManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import unnamed.ClipboardHandler;
import unnamed.ClipboardWatcher;

public class SDLActivity extends Activity {
    private static final String TAG = "SDL";

    /** When false the engine thread is made but left for the app to start. */
    public static boolean mImmediateStartEngine = true;
    public static Thread mSDLThread;
    protected static SDLActivity mSingleton;
    protected static FrameLayout mLayout;
    public static boolean mBrokenLibraries;
    protected static ClipboardHandler mClipboardHandler;

    protected String[] getLibraries() {
        return new String[] {"Urho3D"};
    }

    public void loadLibraries() {
        for (String lib : getLibraries()) {
            System.loadLibrary(lib);
        }
    }

    /** Arguments handed to the engine's main. */
    protected String[] getArguments() {
        return new String[0];
    }

    /** Called on the UI thread once mSDLThread exists (SDL: when the surface is ready). */
    protected void onEngineReady() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSingleton = this;
        try {
            loadLibraries();
            mBrokenLibraries = false;
        } catch (UnsatisfiedLinkError | RuntimeException e) {
            Log.e(TAG, "loadLibraries failed: " + e.getMessage());
            mBrokenLibraries = true;
        }
        if (!mBrokenLibraries) {
            nativeSetupJNI();
            SDLAudioManager.nativeSetupJNI();
            SDLControllerManager.nativeSetupJNI();
            SDLControllerManager.initialize();
            // SDL tells the engine each time the clipboard changes while the game runs.
            ClipboardWatcher watcher = new ClipboardWatcher();
            watcher.clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            watcher.clipboardManager.addPrimaryClipChangedListener(watcher);
            mClipboardHandler = watcher;
        }
        mLayout = new FrameLayout(this);
        setContentView(mLayout);
    }

    /** SDL makes the engine thread once its surface exists, which is after the window shows. */
    @Override
    protected void onResume() {
        super.onResume();
        if (mBrokenLibraries || mSDLThread != null) {
            return;
        }
        mSDLThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Read when the thread runs: the app may set the command line before starting it.
                nativeRunMain("Urho3D", "SDL_main", getArguments());
                Log.v(TAG, "engine main returned");
            }
        }, "SDLThread");
        if (mImmediateStartEngine) {
            mSDLThread.start();
        }
        onEngineReady();
    }

    @Override
    protected void onDestroy() {
        if (mSingleton == this) {
            mSingleton = null;
            mSDLThread = null;
        }
        super.onDestroy();
    }

    public static View getContentView() {
        return mLayout;
    }

    public static DisplayMetrics getDisplayDPI() {
        return mSingleton.getResources().getDisplayMetrics();
    }

    /** Samsung DeX desktop mode; never on here. */
    public static boolean isDeXMode() {
        return false;
    }

    public void superOnBackPressed() {
        super.onBackPressed();
    }

    public static native void nativeSetupJNI();

    public static native int nativeRunMain(String library, String function, Object arguments);

    public static native void onNativeMouse(int button, int action, float x, float y, boolean relative);

    public static native void onNativeClipboardChanged();

    public static native void nativeBatteryChange(int level, int scale, int voltage, int temperature, int status, int health);
}
