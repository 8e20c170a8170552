/*
 * A Binder stub that lets another process report an update-state boolean. onTransact checks the
 * interface token for call codes, answers the descriptor query, and decodes transaction 1 into
 * onUpdateStateChanged. That method forwards to the host's listener only while the host's active
 * flag is true.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class UpdateStateBinder extends Binder implements UpdateStateListener {
   public final UpdateStateHost host;

   public UpdateStateBinder(UpdateStateHost host) {
      super();
      this.host = host;
      this.attachInterface(this, "com.taptap.game.launcher.runtime.IUpdateStateIPC");
   }

   @Override
   public final IBinder asBinder() {
      return this;
   }

   @Override
   public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      // Only codes in the call range must carry the interface token, so the descriptor query is
      // answered without it.
      if (code >= 1 && code <= 16777215) {
         data.enforceInterface("com.taptap.game.launcher.runtime.IUpdateStateIPC");
      }

      if (code == 1598968902) {
         reply.writeString("com.taptap.game.launcher.runtime.IUpdateStateIPC");
         return true;
      } else if (code == 1) {
         // Any nonzero int reads as true.
         this.onUpdateStateChanged(data.readInt() != 0);
         reply.writeNoException();
         return true;
      } else {
         return super.onTransact(code, data, reply, flags);
      }
   }

   @Override
   public final void onUpdateStateChanged(boolean updating) {
      if (this.host.active.get()) {
         GameLauncherBridge util = GameLauncherBridge.instance;

         // A throwing listener is logged under "update_callback", so transaction 1 still writes a
         // normal reply.
         try {
            this.host.listener.onUpdateStateChanged(updating);
         } catch (Exception exception) {
            GameLauncherBridge.logFailure(util, "update_callback", exception);
         }
      }
   }
}
