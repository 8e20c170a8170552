/*
 * Receives app lifecycle reports over Binder and forwards them to the shared AppStateDispatcher.
 * onTransact unpacks transaction 1 (register), 2 (state update) and 3 (unregister) from the
 * parcel. In-process callers can call register and notifyState directly, because asInterface
 * returns this object when the binder is local. All three paths lock the service's pendingStates
 * map, which holds one death recipient per registered client binder. notifyState drops updates
 * from a binder that is not in the map, so a client must register before its updates count.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.taptap.lite.lifecycle.AppLifecycleRelayService;

import java.util.HashMap;

public final class AppLifecycleRelayStub extends Binder implements AppLifecycleRelay {
  public final AppLifecycleRelayService service;

  public AppLifecycleRelayStub(AppLifecycleRelayService service) {
    super();
    this.service = service;
    attachInterface(this, "com.taptap.lite.lifecycle.AppLifecycleRelay");
  }

  /**
   * Returns null for a null binder and the local object when the binder lives in this process.
   * Otherwise it returns a proxy that sends calls across processes.
   */
  public static AppLifecycleRelay asInterface(IBinder binder) {
    if (binder == null) {
      return null;
    }

    IInterface iface = binder.queryLocalInterface("com.taptap.lite.lifecycle.AppLifecycleRelay");
    if (iface instanceof AppLifecycleRelay) {
      return (AppLifecycleRelay) iface;
    }

    return new AppLifecycleRelayProxy(binder);
  }

  @Override
  public final void notifyState(IBinder binder, int pid, int state, long timestamp) {
    HashMap pending = service.pendingStates;
    synchronized (pending) {
      if (service.pendingStates.containsKey(binder)) {
        AppStateDispatcher dispatcher = AppStateDispatcher.instance;
        dispatcher.getClass();
        if (binder != null) {
          dispatcher.enqueue(new StateChangeTask(dispatcher, timestamp, binder, pid, state));
        }
        return;
      }
    }
  }

  @Override
  public final IBinder asBinder() {
    return this;
  }

  @Override
  public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
    if (code == INTERFACE_TRANSACTION) {
      reply.writeString("com.taptap.lite.lifecycle.AppLifecycleRelay");
      return true;
    }

    if (code != 1 && code != 2 && code != 3) {
      return super.onTransact(code, data, reply, flags);
    }

    // Each handled code reads the interface token and the client binder first. Codes 1 and 2 then
    // read pid, state and timestamp in that order, so the sender must write them in the same
    // order.
    data.enforceInterface("com.taptap.lite.lifecycle.AppLifecycleRelay");
    IBinder binder = data.readStrongBinder();
    if (code == 3) {
      HashMap pending = service.pendingStates;
      synchronized (pending) {
        // Removing the binder under the lock means a later notifyState from it is dropped.
        // Unlinking the recipient means the client's later death no longer fires it.
        RelayDeathRecipient recipient = (RelayDeathRecipient) service.pendingStates.remove(binder);
        if (recipient != null) {
          AppStateDispatcher dispatcher = AppStateDispatcher.instance;
          dispatcher.getClass();
          if (binder != null) {
            CodeSwitchRunnable task = new CodeSwitchRunnable(7, dispatcher, binder);
            dispatcher.enqueue(task);
          }

          try {
            binder.unlinkToDeath(recipient, 0);
          } catch (RuntimeException e) {
            // ignore
          }
        }
      }
    } else {
      int pid = data.readInt();
      int state = data.readInt();
      long timestamp = data.readLong();
      if (code == 1) {
        register(binder, pid, state, timestamp);
      } else {
        notifyState(binder, pid, state, timestamp);
      }
    }

    reply.writeNoException();
    return true;
  }

  @Override
  public final void register(IBinder binder, int pid, int state, long timestamp) {
    if (binder == null) {
      return;
    }

    HashMap pending = service.pendingStates;
    synchronized (pending) {
      if (!service.pendingStates.containsKey(binder)) {
        RelayDeathRecipient recipient = new RelayDeathRecipient(service, binder);
        try {
          // If the client has already died, linkToDeath throws and the method returns without
          // storing the recipient or queuing the state.
          binder.linkToDeath(recipient, 0);
        } catch (RemoteException e) {
          return;
        }
        service.pendingStates.put(binder, recipient);
      }

      // A second register from the same binder keeps the first recipient but still queues a state
      // change.
      AppStateDispatcher dispatcher = AppStateDispatcher.instance;
      dispatcher.getClass();
      dispatcher.enqueue(new StateChangeTask(dispatcher, timestamp, binder, pid, state));
    }
  }
}
