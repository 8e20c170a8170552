/*
 * Client-side Binder proxy that turns three container calls into transactions on a remote IBinder.
 * launchGame uses code 1 and waits for a reply. dispatchMessage and notifyEvent use codes 2 and 3
 * with flag 1, IBinder.FLAG_ONEWAY, so they return without waiting. The remote side must read
 * fields in exactly the order written here, after the same interface token.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import kotlin.jvm.internal.Intrinsics;

public final class LiteGameContainerProxy implements ILiteGameContainer {
   public final IBinder binder;

   public LiteGameContainerProxy(IBinder binder) {
      super();
      this.binder = binder;
   }

   @Override
   public final IBinder asBinder() {
      return this.binder;
   }

   @Override
   public final Bundle launchGame(String gameId, String launchId, int launchMode, String sessionId, String requestToken, String extra) throws RemoteException {
      // Only launchId, sessionId and requestToken are checked; gameId and extra may be null and
      // are written as null strings.
      Intrinsics.checkNotNullParameter(launchId, "launchId");
      Intrinsics.checkNotNullParameter(sessionId, "sessionId");
      Intrinsics.checkNotNullParameter(requestToken, "requestToken");
      Parcel data = Parcel.obtain();
      Intrinsics.checkNotNullExpressionValue(data, "obtain(...)");
      Parcel reply = Parcel.obtain();
      Intrinsics.checkNotNullExpressionValue(reply, "obtain(...)");

      Bundle result;
      try {
         data.writeInterfaceToken("com.taptap.lite.game.ILiteGameContainer");
         data.writeString(gameId);
         data.writeString(launchId);
         data.writeString(sessionId);
         data.writeString(requestToken);
         // launchMode is written after the strings, not in parameter order; the remote reader
         // depends on this order.
         data.writeInt(launchMode);
         data.writeString(extra);
         this.binder.transact(1, data, reply, 0);
         // Rethrows any exception the remote side wrote into the reply before the result is read.
         reply.readException();
         // A leading 0 means no Bundle was sent, and an empty Bundle is returned instead of null.
         if (reply.readInt() != 0) {
            Object created = Bundle.CREATOR.createFromParcel(reply);
            Intrinsics.checkNotNullExpressionValue(created, "createFromParcel(...)");
            result = (Bundle)created;
         } else {
            result = new Bundle();
         }
      } finally {
         // Both parcels go back to the pool in finally, so they are released even when transact or
         // reading throws.
         reply.recycle();
         data.recycle();
      }

      return result;
   }

   @Override
   public final void notifyEvent(String gameId, boolean primaryFlag, boolean secondaryFlag) throws RemoteException {
      Parcel data = Parcel.obtain();
      Intrinsics.checkNotNullExpressionValue(data, "obtain(...)");
      Parcel reply = Parcel.obtain();
      Intrinsics.checkNotNullExpressionValue(reply, "obtain(...)");

      try {
         data.writeInterfaceToken("com.taptap.lite.game.ILiteGameContainer");
         data.writeString(gameId);
         data.writeInt(primaryFlag ? 1 : 0);
         data.writeInt(secondaryFlag ? 1 : 0);
         // Flag 1 makes this call one-way, so reply is never filled and is not read.
         this.binder.transact(3, data, reply, 1);
      } finally {
         reply.recycle();
         data.recycle();
      }

   }

   @Override
   public final void dispatchMessage(String gameId, String message) throws RemoteException {
      Parcel data = Parcel.obtain();
      Intrinsics.checkNotNullExpressionValue(data, "obtain(...)");
      Parcel reply = Parcel.obtain();
      Intrinsics.checkNotNullExpressionValue(reply, "obtain(...)");

      try {
         data.writeInterfaceToken("com.taptap.lite.game.ILiteGameContainer");
         data.writeString(gameId);
         data.writeString(message);
         this.binder.transact(2, data, reply, 1);
      } finally {
         reply.recycle();
         data.recycle();
      }

   }
}
