/*
 * Serves the instant-game server binder interface inside the main service and turns incoming
 * transactions into process bookkeeping. Transaction 1 registers a status listener and marks a
 * pooled process as running. Transaction 2 drops a process's listener and reports the process
 * destroyed. Transaction 3 asks the process manager for an activity class for a game URL and
 * replies with the class name. Listeners are kept in the service's pendingRequests, keyed by
 * process name. The processMap record is updated in onSuccess while holding the
 * InstantGameProcessManager.INSTANCE lock.
 */
package unnamed;

import kotlin.ResultKt;
import kotlin.jvm.internal.Intrinsics;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.os.SystemClock;

import com.taptap.instantgame.container.task.InstantGameMainService;

import java.util.Map;
import kotlin.jvm.internal.Intrinsics;

public final class InstantGameServerStub extends Binder implements InstantGameServer {
  public final InstantGameMainService service;

  public static final int VERSION = 0;

  @Override
  public final IBinder asBinder() {
    return this;
  }

  public InstantGameServerStub(InstantGameMainService service) {
    this.service = service;
    // Registering the descriptor lets queryLocalInterface on this binder return this object to
    // callers in the same process.
    this.attachInterface(this, "com.taptap.instantgame.container.aidl.IIGServerInterface");
  }

  @Override
  public final void onSuccess(IStatusListener callback, Bundle extras) {
    String processName;
    if (extras == null || (processName = extras.getString("processName")) == null) {
      processName = "";
    }
    // A null bundle gives -1 and so falls back to the current uptime. A bundle that lacks the key
    // gives 0 from getLong, and that 0 is stored as the time.
    long activeTime;
    if (extras != null) {
      activeTime = extras.getLong("activityCreateTime");
    } else {
      activeTime = -1L;
    }
    String appId;
    if (extras == null || (appId = extras.getString("appId")) == null) {
      appId = "";
    }
    // A null listener skips death tracking, but the process record below is still updated.
    if (callback != null) {
      InstantGameMainService service = this.service;
      try {
        // Ties a ClientDeathRecipient for this process name to the listener's binder. If linking
        // fails, for example because that binder is already dead, the listener is not stored and
        // the process is handled as destroyed.
        callback.asBinder().linkToDeath(new ClientDeathRecipient(service, processName, callback), 0);
      } catch (Throwable e) {
        ResultKt.createFailure(e);
        this.onFailure(callback, processName);
        return;
      }
      // The listener is stored only once the death link is in place.
      service.pendingRequests.put(processName, callback);
    }
    // Unknown process names are only logged, and no record is created for them.
    synchronized (InstantGameProcessManager.INSTANCE) {
      AppLog.logger.i("InstantGameManger", "onActive processName: " + processName + ", appId: " + appId);
      PoolSlot record = (PoolSlot) ((Map) InstantGameProcessManager.processMap).get(processName);
      if (record != null) {
        record.state = CacheState.RUNNING;
        record.label = appId;
        // A negative creation time means none was reported
        record.lastUsed = activeTime < 0L ? SystemClock.uptimeMillis() : activeTime;
      }
    }
  }

  @Override
  public final void onFailure(IStatusListener statusListener, String processName) {
    // A null processName fails this check before the pending entry or the process manager is
    // touched.
    Intrinsics.checkNotNullParameter(processName, "processName");
    this.service.pendingRequests.remove(processName);
    InstantGameProcessManager.INSTANCE.onProcessDestroyed(processName);
  }

  @Override
  public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
    // Codes in the user transaction range must carry this interface token, and a mismatch makes
    // enforceInterface throw SecurityException.
    if (code >= 1 && code <= 16777215) {
      data.enforceInterface("com.taptap.instantgame.container.aidl.IIGServerInterface");
    }
    // Interface descriptor query
    if (code == 1598968902) {
      reply.writeString("com.taptap.instantgame.container.aidl.IIGServerInterface");
      return true;
    }
    if (code != 1) {
      if (code != 2) {
        if (code != 3) {
          return super.onTransact(code, data, reply, flags);
        }
        // Request layout is the game URL string followed by an int flag, where any non-zero value
        // means true.
        String gameUrl = data.readString();
        boolean flag = data.readInt() != 0;
        Intrinsics.checkNotNullParameter(gameUrl, "gameUrl");
        // A null class is replied as an empty string, so callers see "" rather than null.
        Class activityClass = InstantGameProcessManager.INSTANCE.acquireActivity(gameUrl, flag);
        String activityName = null;
        if (activityClass != null) {
          activityName = activityClass.getName();
        }
        if (activityName == null) {
          activityName = "";
        }
        // The no-exception header has to come before the result so the caller's reply reading
        // lines up.
        reply.writeNoException();
        reply.writeString(activityName);
        return true;
      }
      // Transaction 2 layout is the listener binder followed by the process name string.
      IBinder binder = data.readStrongBinder();
      IStatusListener listener = null;
      if (binder != null) {
        // A listener in the same process is used directly, while a remote binder is wrapped in
        // StatusListenerProxy.
        IInterface local = binder.queryLocalInterface("com.taptap.instantgame.container.aidl.ICallbackInterface");
        if (local != null && local instanceof IStatusListener) {
          listener = (IStatusListener) local;
        } else {
          StatusListenerProxy proxy = new StatusListenerProxy();
          listener = proxy;
          proxy.binder = binder;
        }
      }
      this.onFailure(listener, data.readString());
      reply.writeNoException();
      return true;
    }
    // Transaction 1 layout is the listener binder, then an int presence flag, then a Bundle only
    // when that flag is non-zero.
    IBinder binder = data.readStrongBinder();
    IStatusListener listener;
    if (binder == null) {
      listener = null;
    } else {
      IInterface local = binder.queryLocalInterface("com.taptap.instantgame.container.aidl.ICallbackInterface");
      if (local != null && local instanceof IStatusListener) {
        listener = (IStatusListener) local;
      } else {
        StatusListenerProxy proxy = new StatusListenerProxy();
        listener = proxy;
        proxy.binder = binder;
      }
    }
    Parcelable.Creator creator = Bundle.CREATOR;
    this.onSuccess(listener, (Bundle) (data.readInt() != 0 ? creator.createFromParcel(data) : null));
    reply.writeNoException();
    return true;
  }
}
