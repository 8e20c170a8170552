/*
 * Takes an owner's calls in a linked process. onTransact checks the interface token and that the
 * call is for its proxy's instance key, then posts apply to the registry's handler. apply does
 * nothing once the proxy is disposed; otherwise it turns select, state, close and stop into
 * CapsuleOverlayManager calls for that key, and stop also detaches the proxy.
 */
package com.tapsdk.tapad.group.ads;

import android.os.Binder;
import android.os.Parcel;
import android.os.Process;

import com.tapsdk.tapad.internal.selfrender.CapsuleOverlayManager;

import org.json.JSONObject;

/**
 * The binder a linked process hands its owner (RewardCapsuleOwnerProxy's shown event): the owner's
 * choice of drawing process, capsule state, close and stop reach this process's overlay here.
 */
public final class OwnerLinkListener extends Binder {
    public final RewardCapsuleRegistry registry;
    public final RewardCapsuleOwnerProxy proxy;

    public OwnerLinkListener(RewardCapsuleRegistry registry, RewardCapsuleOwnerProxy proxy) {
        this.registry = registry;
        this.proxy = proxy;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        // Only LINK_SELECT to LINK_STOP are owner calls; any other code is reported as not
        // handled.
        if (code < RewardCapsuleRegistry.LINK_SELECT || code > RewardCapsuleRegistry.LINK_STOP) {
            return false;
        }
        try {
            // The read order matches what RewardCapsuleRegistry.transact writes: token, instance
            // key, pid, payload.
            data.enforceInterface(RewardCapsuleRegistry.LINK_TOKEN);
            String key = data.readString();
            int pid = data.readInt();
            String payload = data.readString();
            // A call for another owner is answered as handled without effect.
            if (key == null || !key.equals(proxy.instanceKey)) {
                return true;
            }
            registry.handler.post(() -> apply(code, key, pid, payload));
        } catch (Throwable ignored) {
        }
        return true;
    }

    public void apply(int code, String key, int pid, String payload) {
        // Checked on the handler thread, because the proxy may have been disposed between the
        // call's arrival and this run.
        if (proxy.disposed) {
            return;
        }
        switch (code) {
            case RewardCapsuleRegistry.LINK_SELECT:
                // Another process draws the capsule, so this one's overlay goes.
                if (pid != Process.myPid()) {
                    CapsuleOverlayManager.INSTANCE.detach(key);
                }
                break;
            case RewardCapsuleRegistry.LINK_STATE:
                try {
                    // A payload that is missing or not valid JSON is dropped.
                    CapsuleOverlayManager.INSTANCE.updateState(new JSONObject(payload), key);
                } catch (Throwable ignored) {
                }
                break;
            case RewardCapsuleRegistry.LINK_CLOSE:
                CapsuleOverlayManager.INSTANCE.close(key);
                break;
            default:
                // The only code left in range is LINK_STOP: the link is ended and the overlay
                // removed.
                proxy.detach();
                CapsuleOverlayManager.INSTANCE.detach(key);
                break;
        }
    }
}
