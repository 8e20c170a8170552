package com.tapsdk.tapad.internal.selfrender;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the ad SDK's reward capsule overlay (the small capsule a rewarded ad keeps on screen
 * while the user is away from it; not in the first commit). It draws nothing: an attached capsule
 * is reported shown and drawn in this process at once, a close is answered as done, a detach
 * forgets it without an answer, and the last state pushed for a capsule is only kept.
 */
public final class CapsuleOverlayManager {
    public static final CapsuleOverlayManager INSTANCE = new CapsuleOverlayManager();

    private final Map<String, CapsuleSessionListener> listeners = new HashMap<>();
    private final Map<String, CapsuleSession> sessions = new HashMap<>();
    private final Map<String, JSONObject> states = new HashMap<>();

    private CapsuleOverlayManager() {
    }

    public void attach(Context appContext, String key, Activity activity, CapsuleSessionListener listener) {
        String processName = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? Application.getProcessName() : "";
        CapsuleSession session = new CapsuleSession(Process.myPid(), processName,
                activity == null ? "" : activity.getClass().getName());
        synchronized (this) {
            listeners.put(key, listener);
            sessions.put(key, session);
        }
        // The owner picks its target process on the show, so the show goes first.
        listener.onCapsuleShown(session);
        listener.onCapsuleRendered(session);
    }

    public void updateState(JSONObject state, String key) {
        synchronized (this) {
            if (listeners.containsKey(key)) {
                states.put(key, state);
            }
        }
    }

    public void close(String key) {
        CapsuleSessionListener listener;
        CapsuleSession session;
        synchronized (this) {
            listener = listeners.remove(key);
            session = sessions.remove(key);
            states.remove(key);
        }
        if (listener != null) {
            listener.onCloseResult(session, true, "");
        }
    }

    public void detach(String key) {
        synchronized (this) {
            listeners.remove(key);
            sessions.remove(key);
            states.remove(key);
        }
    }
}
