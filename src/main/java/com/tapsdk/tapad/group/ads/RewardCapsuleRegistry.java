package com.tapsdk.tapad.group.ads;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.Process;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The reward capsules of this process. An owner (the process showing the reward ad) keeps one
 * record a guard, publishes its binder to the app's other processes, and tells the linked ones
 * which process draws the capsule, its state, the close and the stop. Proxies are the links this
 * process holds to owners elsewhere.
 */
public final class RewardCapsuleRegistry {
    public static final RewardCapsuleRegistry INSTANCE = new RewardCapsuleRegistry();

    /** Interface token of the calls an owner makes on a linked process. */
    public static final String LINK_TOKEN = "com.tapsdk.tapad.reward_capsule.link.v1";
    public static final String OWNER_TOKEN = "com.tapsdk.tapad.reward_capsule.owner.v1";
    public static final String ACTION_PREFIX = "com.tapsdk.tapad.reward_capsule.";

    public static final int LINK_SELECT = 1;
    public static final int LINK_STATE = 2;
    public static final int LINK_CLOSE = 3;
    public static final int LINK_STOP = 4;

    public final Handler handler = new Handler(Looper.getMainLooper());
    /** instanceKey to its CapsuleOwnerRecord. */
    public final Map<String, CapsuleOwnerRecord> sessions = new ConcurrentHashMap<>();
    public final Set<RewardCapsuleOwnerProxy> proxies = ConcurrentHashMap.newKeySet();

    /** Tells the app's other processes that this owner takes links, with its binder. */
    public void publish(Context context, String instanceKey) {
        CapsuleOwnerRecord record = sessions.get(instanceKey);
        if (context == null || record == null) {
            return;
        }
        Intent intent = buildBroadcast(context, "publish", record);
        Bundle binder = new Bundle();
        binder.putBinder("owner_binder", record.ownerBinder);
        intent.putExtra("owner", binder);
        try {
            context.sendBroadcast(intent);
        } catch (Throwable ignored) {
        }
    }

    /** A broadcast to this app's own processes about one owner. */
    public static Intent buildBroadcast(Context context, String action, CapsuleOwnerRecord record) {
        return new Intent(ACTION_PREFIX + action)
                .setPackage(context.getPackageName())
                .putExtra("instance_key", record.instanceKey)
                .putExtra("owner_pid", Process.myPid());
    }

    public static void notifyOwner(CapsuleOwnerRecord record, IBinder binder, int code, String data) {
        transact(binder, code, record.instanceKey, 0, data);
    }

    public static void sendTargetPid(CapsuleOwnerRecord record, IBinder binder, int pid) {
        transact(binder, LINK_SELECT, record.instanceKey, pid, null);
    }

    public static void sendState(CapsuleOwnerRecord record, IBinder binder, String state) {
        transact(binder, LINK_STATE, record.instanceKey, 0, state);
    }

    /** One-way, so a slow or dead linked process never holds up the owner. */
    private static void transact(IBinder binder, int code, String instanceKey, int pid, String data) {
        if (binder == null) {
            return;
        }
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeInterfaceToken(LINK_TOKEN);
            parcel.writeString(instanceKey);
            parcel.writeInt(pid);
            parcel.writeString(data);
            binder.transact(code, parcel, null, IBinder.FLAG_ONEWAY);
        } catch (Throwable ignored) {
        } finally {
            parcel.recycle();
        }
    }

    /** Drops a link to an owner; its events stop and its owner's death no longer reaches it. */
    public void removeProxy(RewardCapsuleOwnerProxy proxy) {
        proxies.remove(proxy);
        proxy.disposed = true;
        proxy.attached = false;
        try {
            proxy.remoteBinder.unlinkToDeath(proxy.deathRecipient, 0);
        } catch (Throwable ignored) {
        }
    }
}
