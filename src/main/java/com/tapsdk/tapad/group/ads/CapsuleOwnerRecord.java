/*
 * Keeps the owner side of one reward capsule and takes capsule events from linked processes
 * through ownerBinder. onTransact reads a fixed parcel layout, drops events carrying another
 * instance key, and posts the rest to the registry's main-thread handler. deliver then records a
 * new link's callback binder by pid, replays the selected pid and last state to it, and hands the
 * event to the exit guard by its code.
 */
package com.tapsdk.tapad.group.ads;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;

import com.tapsdk.tapad.internal.selfrender.CapsuleSession;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One owner's capsule: the exit guard it serves, the processes linked to it (pid to the binder the
 * owner calls them on), the process chosen to draw it and its last state. ownerBinder takes the
 * linked processes' capsule events (RewardCapsuleOwnerProxy) and hands them to the guard.
 */
public final class CapsuleOwnerRecord {
    public final RewardCapsuleRegistry registry;
    public final String instanceKey;
    public final RewardExitGuard guard;
    public final Map<Integer, IBinder> binders = new ConcurrentHashMap<>();
    public volatile int selectedPid = -1;
    public volatile String lastState;
    public final Binder ownerBinder = new Binder() {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            // Only codes 1 to 6 are owner calls; any other code is reported as not handled.
            if (code < 1 || code > 6) {
                return false;
            }
            try {
                data.enforceInterface(RewardCapsuleRegistry.OWNER_TOKEN);
                // This first string is read and dropped, but it must still be read so the fields
                // after it line up.
                data.readString();
                String key = data.readString();
                int pid = data.readInt();
                String processName = data.readString();
                String activityName = data.readString();
                // Only codes 1 and 2 carry the linked process's callback binder; the others leave
                // it null, so deliver registers no link for them.
                IBinder callback = code == 1 || code == 2 ? data.readStrongBinder() : null;
                boolean success = false;
                String message = "";
                // Only code 6, the close result, carries a success flag (1 for true) and a
                // message.
                if (code == 6) {
                    success = data.readInt() == 1;
                    message = data.readString();
                }
                // The key is checked only after the whole parcel is read; a call for another
                // instance is still answered as handled but delivers nothing.
                if (!instanceKey.equals(key)) {
                    return true;
                }
                // Fresh locals, because the lambda needs effectively final values and success and
                // message may have been reassigned.
                boolean closeSuccess = success;
                String closeMessage = message;
                // Delivery runs later on the registry's handler, so the map updates and guard
                // callbacks happen on the main thread, not the binder thread.
                registry.handler.post(() -> deliver(code, pid, processName, activityName, callback, closeSuccess, closeMessage));
            } catch (Throwable ignored) {
            }
            return true;
        }
    };

    public CapsuleOwnerRecord(RewardCapsuleRegistry registry, String instanceKey, RewardExitGuard guard) {
        this.registry = registry;
        this.instanceKey = instanceKey;
        this.guard = guard;
    }

    /** A newly linked process learns the chosen process and the last state at once. */
    public void deliver(int code, int pid, String processName, String activityName, IBinder callback,
                        boolean success, String message) {
        // Only a positive pid with a callback is registered; a repeat from the same pid replaces
        // its binder. For example, pid 1234 linking after pid 5678 was chosen is sent a select for
        // 5678 and then the last state.
        if (callback != null && pid > 0) {
            binders.put(pid, callback);
            if (selectedPid > 0) {
                RewardCapsuleRegistry.sendTargetPid(this, callback, selectedPid);
            }
            String state = lastState;
            if (state != null) {
                RewardCapsuleRegistry.sendState(this, callback, state);
            }
        }
        // Code 1 only registers the link; codes 2 to 6 go to the guard as shown, paused, resumed,
        // rendered and close result.
        CapsuleSession session = new CapsuleSession(pid, processName, activityName);
        switch (code) {
            case 2:
                guard.onCapsuleShown(session);
                break;
            case 3:
                guard.onCapsulePaused(session);
                break;
            case 4:
                guard.onCapsuleResumed(session);
                break;
            case 5:
                guard.onCapsuleRendered(session);
                break;
            case 6:
                guard.onCloseResult(session, success, message);
                break;
            default:
                break;
        }
    }
}
