/*
 * Receives same-app binder calls for a game container and turns them into work on the main thread.
 * onTransact decodes incoming transactions and replaces most null strings with empty ones. Control
 * then passes to notifyEvent and dispatchMessage, which post and return at once, or to launchGame,
 * which must return a result bundle. launchGame runs its task inline on the main thread, or posts
 * it from a binder thread and waits a bounded time; every failure path shown ends in an error
 * bundle.
 */
package unnamed;

import kotlin.Result;

import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import kotlin.Result;
import kotlin.ResultKt;

public final class LiteGameContainerStub extends Binder implements ILiteGameContainer {

    @Override
    public void notifyEvent(String containerId, boolean destroyed, boolean isCrash){
        // Fire-and-forget: the binder thread returns before the event is handled.
        InstantGameContainer.mainHandler.post(new ActionTask(containerId, this, destroyed, isCrash));
    }

    @Override
    public void dispatchMessage(String containerId, String functionName){
        InstantGameContainer.mainHandler.post(new DispatchRunnable5(containerId, functionName, this));
    }

    @Override
    public Bundle launchGame(String appId, String launchId, int mode, String sessionId, String requestToken, String args){
        LaunchEvent event = new LaunchEvent(
                appId,
                new LaunchKey(launchId, sessionId, requestToken, mode),
                args
        );
        DispatchTask6 task = new DispatchTask6(event, 23);
        Handler handler = InstantGameContainer.mainHandler;
        // On the main thread the task runs inline, because waiting on a latch for a runnable
        // posted to this same looper would block until the timeout.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Object res2;
            try {
                res2 = task.invoke();
            } catch (Throwable t) {
                res2 = ResultKt.createFailure(t);
            }
            // A throwing task yields an "internal" result bundle instead of propagating across the
            // binder.
            if (res2 instanceof Result.Failure) {
                res2 = InstantGameContainer.buildResultBundle("internal", false, false);
            }
            return (Bundle) res2;
        } else {
            // The posted runnable is given the result holder and the latch, and the holder is read
            // only after the latch opens.
            AtomicReference resultRef = new AtomicReference();
            CountDownLatch latch = new CountDownLatch(1);
            Handler handler2 = InstantGameContainer.mainHandler;
            // post returns false when the handler cannot queue the runnable, and then no wait is
            // attempted.
            if (!handler2.post(new BannerPostRunnable(resultRef, task, latch, 24))) {
                return InstantGameContainer.buildResultBundle("internal", false, false);
            }
            Object res;
            try {
                // Waits at most 1200 ms; an interrupt is treated like a timeout.
                res = latch.await(1200L, TimeUnit.MILLISECONDS);
            } catch (Throwable t) {
                res = ResultKt.createFailure(t);
            }
            if ((Boolean) (res instanceof Result.Failure ? Boolean.FALSE : res)) {
                Bundle bundle = (Bundle) resultRef.get();
                if (bundle == null) {
                    bundle = InstantGameContainer.buildResultBundle("internal", false, false);
                }
                return bundle;
            }
            // A timeout or interrupt yields "op_failed", kept apart from the "internal" result
            // used for a missing bundle.
            return InstantGameContainer.buildResultBundle("op_failed", false, false);
        }
    }

    public LiteGameContainerStub() {
        // Registers this object under the descriptor so in-process callers get it back directly
        // instead of a proxy.
        this.attachInterface(this, "com.taptap.lite.game.ILiteGameContainer");
    }

    @Override
    public IBinder asBinder() {
        return (IBinder) this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // The descriptor query is answered before the uid check.
        if (code == INTERFACE_TRANSACTION) {
            if (reply == null) {
                return true;
            }
            reply.writeString("com.taptap.lite.game.ILiteGameContainer");
            return true;
        }
        // Only callers running under this app's own uid are served; any other caller gets a
        // SecurityException.
        if (Binder.getCallingUid() != android.os.Process.myUid()) {
            throw new SecurityException("LiteGameIpc caller uid mismatch");
        }
        switch (code) {
            case 1: {
                data.enforceInterface("com.taptap.lite.game.ILiteGameContainer");
                // Reads follow the sender's write order: four strings, the int mode, then args.
                // mode is then passed to launchGame in its own parameter position.
                String raw1 = data.readString();
                String appId = raw1 == null ? "" : raw1;
                String raw2 = data.readString();
                String launchId = raw2 == null ? "" : raw2;
                String raw3 = data.readString();
                String sessionId = raw3 == null ? "" : raw3;
                String raw4 = data.readString();
                String requestToken = raw4 == null ? "" : raw4;
                int mode = data.readInt();
                String raw5 = data.readString();
                String args = raw5 == null ? "" : raw5;
                Bundle result = this.launchGame(appId, launchId, mode, sessionId, requestToken, args);
                if (reply != null) {
                    reply.writeNoException();
                    // The 1 marks that a non-null bundle follows in the reply.
                    reply.writeInt(1);
                    result.writeToParcel(reply, 0);
                }
                return true;
            }
            case 2: {
                data.enforceInterface("com.taptap.lite.game.ILiteGameContainer");
                String raw1 = data.readString();
                String containerId = raw1 == null ? "" : raw1;
                String raw2 = data.readString();
                String functionName = raw2 == null ? "" : raw2;
                this.dispatchMessage(containerId, functionName);
                if (reply != null) {
                    reply.writeNoException();
                    return true;
                }
                return true;
            }
            case 3: {
                data.enforceInterface("com.taptap.lite.game.ILiteGameContainer");
                // Unlike the other transactions, a null container id is passed on unchanged.
                String containerId = data.readString();
                boolean destroyed = data.readInt() != 0;
                // The crash flag is optional. It is read only when data remains, so a sender that
                // writes just two fields gets false.
                boolean isCrash = data.dataAvail() > 0 && data.readInt() != 0;
                this.notifyEvent(containerId, destroyed, isCrash);
                if (reply != null) {
                    reply.writeNoException();
                    return true;
                }
                return true;
            }
        }
        // Unknown codes fall back to Binder's default handling.
        return super.onTransact(code, data, reply, flags);
    }
}
