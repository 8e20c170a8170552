/*
 * Handler on a given looper that applies window requests to the current host activity's window;
 * request values arrive as strings in msg.obj. Message 0 parses a float brightness, 2 parses a
 * boolean for keeping the screen on, and 3 takes hidden or none for the secure flag. Message 1
 * posts a capture notification to the game thread. Requests 0, 2 and 3 are dropped when there is
 * no current host or activity.
 */
package com.u3d.webglhost;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;

class WindowHandler extends Handler {
    private final HostThread thread;

    public WindowHandler(HostThread thread, Looper loop) {
        super(loop);
        this.thread = thread;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // Screen brightness; -1 restores the system default.
            case 0:
                // Parsing runs before the host check, so a null or non-numeric obj throws here
                // even when no activity exists. Both branches below store the same parsed value,
                // e.g. 0.5 or -1.
                float bright = Float.parseFloat((String) msg.obj);
                Host host = Host.getCurrentHost();
                if (host != null) {
                    Activity currentActivity = host.getCurrentActivity();
                    if (currentActivity != null) {
                        Window window = currentActivity.getWindow();
                        WindowManager.LayoutParams winlp = window.getAttributes();
                        if (bright == WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE) {
                            winlp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
                        } else {
                            winlp.screenBrightness = bright;
                        }
                        window.setAttributes(winlp);
                        return;
                    }
                    return;
                }
                return;
            case 1:
                Host.RunOnGameThread(new Runnable() {
                    @Override
                    public void run() {
                        applyPendingState();
                    }
                });
                return;
            // Keep the screen on (FLAG_KEEP_SCREEN_ON).
            case 2:
                Host host2 = Host.getCurrentHost();
                if (host2 != null) {
                    Activity currentActivity2 = host2.getCurrentActivity();
                    if (currentActivity2 != null) {
                        Window window2 = currentActivity2.getWindow();
                        // Boolean.parseBoolean returns true only for "true" in any letter case;
                        // any other string, including null, clears the flag.
                        boolean keep = Boolean.parseBoolean((String) msg.obj);
                        if (keep) {
                            window2.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                            return;
                        } else {
                            window2.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                            return;
                        }
                    }
                    return;
                }
                return;
            // Hide the window content from screenshots (FLAG_SECURE).
            case 3:
                Host host3 = Host.getCurrentHost();
                if (host3 != null) {
                    Activity currentActivity3 = host3.getCurrentActivity();
                    if (currentActivity3 != null) {
                        Window window3 = currentActivity3.getWindow();
                        // Only the exact strings hidden and none change the flag, and anything
                        // else is ignored. A null obj throws when equals is called on it.
                        if (((String) msg.obj).equals("hidden")) {
                            window3.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
                            return;
                        } else if (((String) msg.obj).equals("none")) {
                            window3.clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                            return;
                        } else {
                            return;
                        }
                    }
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Skips the call while the host pointer is 0. The check runs on the game thread when the
     * posted task executes, not when the message arrives.
     */
    private void applyPendingState() {
        if (Host.getHostPointer(this.thread.host) == 0) {
            return;
        }
        Host.invokeOnUserCapture(this.thread.host, Host.getHostPointer(this.thread.host));
    }
}
