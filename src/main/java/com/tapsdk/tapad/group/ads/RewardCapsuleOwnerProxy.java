/*
 * Relays capsule session lifecycle callbacks from this process to an owner process's binder as
 * one-way binder transactions. Callback codes are 2 shown, 3 paused, 4 resumed, 5 rendered and 6
 * close result. Each parcel carries the interface token, owner package, instance key, this pid,
 * process name and activity name, followed by per-code extras. Once disposed is set,
 * sendCapsuleEvent drops every event.
 */
package com.tapsdk.tapad.group.ads;

import android.content.Context;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Process;

import com.tapsdk.tapad.internal.runtime.DeviceInfoUtils;
import com.tapsdk.tapad.internal.selfrender.CapsuleSession;
import com.tapsdk.tapad.internal.selfrender.CapsuleSessionListener;

import unnamed.DispatchRunnable3;
import unnamed.ProxyDeathRecipient;

public final class RewardCapsuleOwnerProxy implements CapsuleSessionListener {

    public final RewardCapsuleRegistry owner;

    public final Context appContext;

    public final String ownerPackage;

    public final String instanceKey;

    public final int remotePid;

    public final IBinder remoteBinder;

    public final OwnerLinkListener linkListener;

    public final IBinder.DeathRecipient deathRecipient;

    public volatile boolean attached;

    /**
     * Checked at the top of sendCapsuleEvent; once true, no further transactions are sent.
     */
    public volatile boolean disposed;

    /**
     * Set by onCapsuleShown.
     */
    public volatile boolean sessionOpened;

    public RewardCapsuleOwnerProxy(
            RewardCapsuleRegistry owner,
            Context appContext,
            String ownerPackage,
            String instanceKey,
            int remotePid,
            IBinder remoteBinder) {
        this.owner = owner;
        this.appContext = appContext;
        this.ownerPackage = ownerPackage;
        this.instanceKey = instanceKey;
        this.remotePid = remotePid;
        this.remoteBinder = remoteBinder;
        // Handed to the owner as the callback binder with the shown event (code 2).
        this.linkListener = new OwnerLinkListener(owner, this);
        this.deathRecipient = new ProxyDeathRecipient(this, 4);
    }

    public final void detach() {
        owner.removeProxy(this);
    }

    /**
     * Posts onto the registry's handler, so the check runs on that handler's thread rather than
     * the caller's.
     */
    public final void postDeathCheck() {
        owner.handler.post(new DispatchRunnable3(
            this,
            2));
    }

    @Override
    public final void onCapsuleRendered(CapsuleSession session) {
        sendCapsuleEvent(
                5,
                session,
                false,
                "",
                null);
    }

    @Override
    public final void onCapsuleShown(CapsuleSession session) {
        // Set before sending, so it stays true even if the transaction fails.
        sessionOpened = true;
        sendCapsuleEvent(
                2,
                session,
                false,
                "",
                linkListener);
    }

    @Override
    public final void onCapsulePaused(CapsuleSession session) {
        sendCapsuleEvent(
                3,
                session,
                false,
                "",
                null);
    }

    @Override
    public final void onCloseResult(
            CapsuleSession session,
            boolean flag,
            String message) {
        sendCapsuleEvent(
                6,
                session,
                flag,
                message,
                null);
    }

    @Override
    public final void onCapsuleResumed(CapsuleSession session) {
        sendCapsuleEvent(
                4,
                session,
                false,
                "",
                null);
    }

    /**
     * The owner reads fields in this write order, so adding or reordering writes changes the wire
     * format for every code. The extras depend on the code: a binder for 1 and 2, and an int flag
     * plus a message for 6.
     */
    public final void sendCapsuleEvent(
            int eventCode,
            CapsuleSession session,
            boolean flag,
            String message,
            IBinder binder) {
        if (disposed) {
            return;
        }
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeInterfaceToken("com.tapsdk.tapad.reward_capsule.owner.v1");
            parcel.writeString(ownerPackage);
            parcel.writeString(instanceKey);
            parcel.writeInt(Process.myPid());
            // Without a session, the process name comes from appContext and the activity name is
            // sent as an empty string.
            parcel.writeString(session == null
                    ? DeviceInfoUtils.getProcessName(appContext)
                    : session.processName);
            parcel.writeString(session == null ? "" : session.activityName);
            // Codes 1 and 2 carry a callback binder for the owner process.
            if (eventCode == 1 || eventCode == 2) {
                parcel.writeStrongBinder(binder);
            }
            if (eventCode == 6) {
                // The boolean travels as an int, 1 or 0, followed by the message string.
                parcel.writeInt(flag ? 1 : 0);
                parcel.writeString(message);
            }
            // FLAG_ONEWAY with a null reply means the call does not wait for the owner. A dead or
            // failing remote throws into the catch, which recycles the parcel and drops the event.
            remoteBinder.transact(eventCode, parcel, null, IBinder.FLAG_ONEWAY);
        } catch (Throwable ignored) {
            parcel.recycle();
            return;
        }
        parcel.recycle();
    }
}
