/*
 * Binder-side implementation of the sdk.dradabex.embed.ISCEGameSizeCallback interface. asInterface
 * gives callers either this local object or a proxy over a remote binder. Incoming transaction 1
 * unpacks a HashMap, passes it to onResult and writes the map back in the reply. onResult forwards
 * to the listener only after the owner's unbindService returns true.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.HashMap;
import kotlin.ResultKt;

public final class GameSizeCallbackStub extends Binder implements GameSizeCallback {
   public final ServiceBinder owner;
   public final ProcessListener callback;


   public GameSizeCallbackStub(ServiceBinder owner, ProcessListener callback) {
      super();
      this.owner = owner;
      this.callback = callback;
      // Registers this object under the descriptor, so queryLocalInterface in the same process
      // returns it.
      this.attachInterface(this, "sdk.dradabex.embed.ISCEGameSizeCallback");
   }

   public static GameSizeCallback asInterface(IBinder binder) {
      if (binder == null) {
         return null;
      }
      // A binder from this process yields the stub itself, so calls skip parceling.
      IInterface local = binder.queryLocalInterface("sdk.dradabex.embed.ISCEGameSizeCallback");
      if (local != null && local instanceof GameSizeCallback) {
         return (GameSizeCallback)local;
      }
      // Any other binder is wrapped in a proxy that holds the remote binder.
      GameSizeCallbackProxy proxy = new GameSizeCallbackProxy();
      proxy.remote = binder;
      return proxy;
   }

   @Override
   public final IBinder asBinder() {
      return this;
   }

   @Override
   public final void onResult(HashMap map) {
      // The callback runs only when unbindService returns true. Its exceptions go to ResultKt.createFailure instead
      // of reaching the binder thread.
      if (this.owner.unbindService()) {
         ProcessListener callback = this.callback;

         try {
            callback.onResult(map);
         } catch (Throwable e) {
            ResultKt.createFailure(e);
         }

      }
   }

   @Override
   public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      // Only user transaction codes, 1 through 0xFFFFFF, must carry the interface token; system
      // codes skip this check.
      if (code >= 1 && code <= 16777215) {
         data.enforceInterface("sdk.dradabex.embed.ISCEGameSizeCallback");
      }

      // 1598968902 is INTERFACE_TRANSACTION
      if (code == 1598968902) {
         reply.writeString("sdk.dradabex.embed.ISCEGameSizeCallback");
         return true;
      } else if (code != 1) {
         return super.onTransact(code, data, reply, flags);
      } else {
         HashMap map = data.readHashMap(GameSizeCallbackStub.class.getClassLoader());
         this.onResult(map);
         reply.writeNoException();
         // The map is written back as it stands after onResult, so changes made by the listener
         // reach the caller.
         reply.writeMap(map);
         return true;
      }
   }


}
